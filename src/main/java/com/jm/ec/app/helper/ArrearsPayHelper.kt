/*
 * Pays an order on account by posting its number with pay_name "arrears" to SHOP_PAY. The reply's
 * code decides between running the caller's callback and toasting the server's msg.
 */
package com.jm.ec.app.helper

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.app.constant.JApi

/**
 * @Class: ArrearsPayHelper
 * @Description: 订单挂账支付帮助类
 */
class ArrearsPayHelper {
    companion object {
        fun pay(orderNumber: String, paySuccessEvent: () -> Unit) {
            // When not logged in it returns silently, with no request and no callback.
            if (!LoginHelper.isLogin()) {
                return
            }
            RestClient.builder()
                .url(JApi.SHOP_PAY)
                .params("order_number", orderNumber)
                .params("pay_name", "arrears")
                .success {
                    payInfo(it, paySuccessEvent)
                }
                .build().post()
        }

        private fun payInfo(response: String, paySuccessEvent: () -> Unit) {
            JLogger.json(response)
            // A reply that fails to parse is caught without a toast or callback.
            try {
                val obj = JSON.parseObject(response)
                val serverCode = obj.getString("code")
                if ("200" == serverCode) {
                    paySuccessEvent.invoke()
                } else {
                    ToastUtils.showShort(obj.getString("msg"))
                }
            } catch (e: Exception) {

            }
        }
    }
}
