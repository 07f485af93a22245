/*
 * A lazily built singleton: the nested Holder creates the instance on the first getInstance call.
 * Creating it reads the app id from ZenriRio's configuration, builds the API with the application
 * context and registers it, so all callers share one registered API.
 */
package com.jm.core.wechat;

import com.jm.core.app.ConfigKeys;
import com.jm.core.app.ZenriRio;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Holds the app's WeChat API (created for {@link ConfigKeys#WE_CHAT_APP_ID} and registered).
 */
public final class JumeiWechat {

    private final IWXAPI WXAPI;

    private JumeiWechat() {
        final String appId = ZenriRio.getConfiguration(ConfigKeys.WE_CHAT_APP_ID);
        WXAPI = WXAPIFactory.createWXAPI(ZenriRio.getApplicationContext(), appId, true);
        WXAPI.registerApp(appId);
    }

    private static final class Holder {
        private static final JumeiWechat INSTANCE = new JumeiWechat();
    }

    public static JumeiWechat getInstance() {
        return Holder.INSTANCE;
    }

    public IWXAPI getWXAPI() {
        return WXAPI;
    }
}
