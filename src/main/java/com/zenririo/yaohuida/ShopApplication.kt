/*
 * Sets up app-wide state once per process start. ZenriRio.init chains the feature flags, the
 * request interceptor, the web host, the JavaScript bridge name and the "copy" web Event, and
 * configure() ends the chain. Default refresh header and footer creators for SmartRefreshLayout
 * are then installed.
 */
package com.zenririo.yaohuida

import android.app.Application
import android.view.View
import com.jm.core.app.ZenriRio
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.ZenriRioHeadInterceptor
import com.jm.ec.ui.webview.event.WechatAttendEvent
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper

/**
 * The application class the manifest names: the global configuration, then configure().
 */
class ShopApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // This runs after super.onCreate and before any screen is shown, so delegates can rely on
        // ZenriRio.getConfiguration; WebDelegate, for one, reads the web host and the bridge name
        // from it.
        ZenriRio.init(this)
            .withGoActivityInfo(false)
            .withBackByCoudanPage(false)
            .withAppRemindPackage(true)
            .withSelectSendGoodsWarn(true)
            .withSelectMultipleSendGoodsWarn(true)
            .withInterceptor(ZenriRioHeadInterceptor())
            .withWebHost(JApi.ROOT_URL)
            .withJavascriptInterface("ZenriRio")
            .withWebEvent("copy", WechatAttendEvent())
            .withWeChatAppId("YOUR_WECHAT_APP_ID")
            .configure()
        // The layouts name no header or footer: without them pull-to-refresh and load-more never fire.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { c, _ -> RefreshHeaderWrapper(View(c)) }
        // Both creators wrap an empty View, so the header and footer add no visible content of
        // their own.
        SmartRefreshLayout.setDefaultRefreshFooterCreator { c, _ -> RefreshFooterWrapper(View(c)) }
    }
}
