/*
 * Holds the content of one share request as a serializable bean whose setters each return the same
 * instance, so callers can chain them and build the entity in one expression. The share type
 * defaults to 0, which matches none of the ShareType constants. The bitmap field is transient, so
 * it is lost when the entity is serialized, while the image URL and resource id are kept.
 */
package com.jm.ec.app.share;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 分享实体类
 */
public class ShareEntity implements Serializable {
    //分享类型，默认不分享
    private int shareType = 0;
    //分享标题
    private String title = null;
    //分享内容
    private String content = null;
    //分享跳转的链接
    private String url = null;
    //分享的图片链接
    private String imageUrl = null;
    //分享的图片资源id
    private int resId = 0;
    //分享的平台类型
    private String platformType = null;

    //微信分享
    private boolean wechatAndCircle = false;
    //微信小程序分享，默认空
    private String weMinPath = null;
    //微信小程序分享，默认空
    private String weUserName = null;
    //分享的图片的bitmap资源
    private transient Bitmap bitmap;

    public ShareEntity setWeUserName(String weUserName) {
        this.weUserName = weUserName;
        return this;
    }

    public String getWeUserName() {
        return this.weUserName;
    }


    public ShareEntity setWeMinPath(String weMinPath) {
        this.weMinPath = weMinPath;
        return this;
    }

    public String getWeMinPath() {
        return this.weMinPath;
    }

    public boolean isWechatAndCircle() {
        return wechatAndCircle;
    }

    public ShareEntity setWechatAndCircle(boolean wechatAndCircle) {
        this.wechatAndCircle = wechatAndCircle;
        return this;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Because the field is transient, a bitmap set here does not survive Java serialization, and
     * getBitmap on a deserialized copy returns null.
     */
    public ShareEntity setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public int getShareType() {
        return shareType;
    }

    /**
     * Expected to be one of the ShareType constants (1, 2 or 3); no check is made, so any int is
     * stored as given.
     */
    public ShareEntity setShareType(int shareType) {
        this.shareType = shareType;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ShareEntity setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getContent() {
        return content;
    }

    public ShareEntity setContent(String content) {
        this.content = content;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public ShareEntity setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ShareEntity setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public int getResId() {
        return resId;
    }

    /**
     * The default 0 is never a valid Android resource id, so it marks that no drawable resource
     * was set.
     */
    public ShareEntity setResId(int resId) {
        this.resId = resId;
        return this;
    }

    public String getPlatformType() {
        return platformType;
    }

    public ShareEntity setPlatformType(String platformType) {
        this.platformType = platformType;
        return this;
    }
}
