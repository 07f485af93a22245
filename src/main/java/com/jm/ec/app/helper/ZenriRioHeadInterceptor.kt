/*
 * Adds the login token, app version, platform flag, send selections, member ID and JSON content
 * type as headers to every request sent through the OkHttp chain.
 */
package com.jm.ec.app.helper

import com.blankj.utilcode.util.AppUtils
import com.jm.core.helper.LoginHelper
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 头文件拦截器
 */
class ZenriRioHeadInterceptor : Interceptor {

    /**
     * The builder's build() results inside the addHeader lines are discarded; only the final
     * build() is sent.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val builder = request.newBuilder()
        builder.addHeader("auth", LoginHelper.token()).build()
        builder.addHeader("version", AppUtils.getAppVersionName()).build()
        builder.addHeader("isAndroid", "true").build()
        builder.addHeader("send", LoginHelper.selectSendInfo()).build()
        builder.addHeader("multipleSend", LoginHelper.multipleSelectSendInfo()).build()
        builder.addHeader("mold", LoginHelper.memberId()).build() //会员ID
        builder.addHeader("content-type", "application/json").build()
        val proceed = chain.proceed(builder.build())
        return proceed
    }
}
