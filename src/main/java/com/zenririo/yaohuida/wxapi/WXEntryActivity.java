/*
 * Passes its launching intent to the WeChat SDK's IWXAPI, built from the configured app id, and
 * closes once a response callback arrives.
 */
package com.zenririo.yaohuida.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.jm.core.app.ConfigKeys;
import com.jm.core.app.ZenriRio;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * @Description: 微信处理回调信息挂载类
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * 微信开放平台 API
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This throws unless configure has run and a WeChat app id was set.
        String appId = ZenriRio.getConfiguration(ConfigKeys.WE_CHAT_APP_ID);
        api = WXAPIFactory.createWXAPI(this,appId);
        this.api.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any response closes the activity, while requests are ignored and leave it open.
        this.finish();
    }
}
