/*
 * Shares a web page link to a WeChat chat session through the WeChat open SDK. The constructor
 * creates the SDK handle and registers it with the app id read from the ZenriRio configuration,
 * and shareWebPage reuses that handle. It checks that WeChat is installed, wraps the URL and
 * description in a media message, and shrinks the drawable thumbnail toward 32 KB of JPEG. It then
 * sends the request, showing a toast on each failure path.
 */
package com.jm.ec.app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.jm.core.app.ConfigKeys;
import com.jm.core.app.ZenriRio;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享帮助类
 */
public class WeChatShareHelper {

    private IWXAPI wxApi;

    public WeChatShareHelper(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, ZenriRio.getConfiguration(ConfigKeys.WE_CHAT_APP_ID));
        wxApi.registerApp(ZenriRio.getConfiguration(ConfigKeys.WE_CHAT_APP_ID));
    }

    public boolean shareWebPage(Context context, String description,String shareUrl, int imgRes) {
        //判断是否有安装微信
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showLong("请先安装微信");
            return false;
        }

        WXWebpageObject shareObject = new WXWebpageObject();
        shareObject.webpageUrl = shareUrl;

        WXMediaMessage msg = new WXMediaMessage(shareObject);
        msg.title = "示例报货平台支付链接";
        msg.description = description;

        // decodeResource returns null when the resource cannot be decoded as a bitmap, which leads
        // to the thumbnail failure branch and no request is sent.
        Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(), imgRes);
        //压缩到32k以下
        byte[] thumbData = thumbBmp == null ? null : compressBitmapToByteArray(thumbBmp, 32 * 1024);
        if (thumbData != null) {
            msg.thumbData = thumbData; // 设置缩略图数据
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction id that tags this
            // request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession; // 指定分享到会话
            boolean result = wxApi.sendReq(req);
            if (!result) {
                Toast.makeText(context, "分享失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
            return result;
        }else {
            Toast.makeText(context, "缩略图处理失败", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    //压缩图片
    private byte[] compressBitmapToByteArray(Bitmap bitmap, int maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        // Quality steps 100, 90, … down to 10, so there are at most ten compress passes; if the
        // JPEG is still over maxSize (32768 bytes here) at quality 10, those bytes are returned
        // anyway.
        while (baos.toByteArray().length > maxSize && quality > 10) {
            baos.reset(); // 清空baos
            quality -= 10; // 每次减少10的质量
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }

        return baos.toByteArray();
    }
    
}
