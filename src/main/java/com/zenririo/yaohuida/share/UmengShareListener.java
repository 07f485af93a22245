/*
 * Reports the outcome of an Umeng social share to the user as a short toast for success, failure
 * or cancellation, while the start of a share shows nothing.
 */
package com.zenririo.yaohuida.share;

import com.blankj.utilcode.util.ToastUtils;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class UmengShareListener implements UMShareListener {
    public UmengShareListener() {
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        ToastUtils.showShort("分享成功");
    }

    /**
     * The throwable is neither shown nor logged, so the user sees only a generic message.
     */
    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        ToastUtils.showShort("分享失败");
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        ToastUtils.showShort("取消分享");
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }
}
