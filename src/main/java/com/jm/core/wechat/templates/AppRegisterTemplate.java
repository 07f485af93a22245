/*
 * Broadcast receiver that, for any broadcast it gets, reads the configured WeChat app id and
 * registers this app with the WeChat API.
 */
package com.jm.core.wechat.templates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jm.core.app.ConfigKeys;
import com.jm.core.app.ZenriRio;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegisterTemplate extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String appId = ZenriRio.getConfiguration(ConfigKeys.WE_CHAT_APP_ID);
        // A fresh API instance is built per broadcast with no app id; registerApp below supplies
        // it.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        // 将该app注册到微信
        api.registerApp(appId);
    }
}
