/*
 * Opens a customer-service chat through the WeChat open SDK, using the app id from ZenriRio's
 * configuration. The plain function at the end forwards to the BaseDelegate extension.
 */
package com.jm.ec.app.helper

import android.content.Context
import com.jm.core.app.ConfigKeys
import com.jm.core.app.ZenriRio
import com.jm.core.delegates.BaseDelegate
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.openapi.WXAPIFactory

fun BaseDelegate.gotoKefu(context: Context) {
    val api = WXAPIFactory.createWXAPI(
        context,
        ZenriRio.getConfiguration(ConfigKeys.WE_CHAT_APP_ID)
    )
    // 微信版本需支持打开企业微信客服
    if (api.wxAppSupportAPI >= 671090490) {
        // Below the version threshold the function returns without sending a request or showing
        // any message.
        val req = WXOpenCustomerServiceChat.Req()
        //企业ID
        req.corpId = "CORP_ID_PLACEHOLDER"
        //客服链接
        req.url = "https://work.weixin.qq.com/kfid/KF_ID_PLACEHOLDER"
        api.sendReq(req)
    }
}

/**
 * The same chat, for callers that pass the delegate as an argument.
 */
@JvmName("gotoKefuFor")
fun gotoKefu(delegate: BaseDelegate, context: Context) {
    delegate.gotoKefu(context)
}
