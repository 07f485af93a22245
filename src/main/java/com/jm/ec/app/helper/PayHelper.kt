/*
 * Submits payment for an order and runs a callback only when the server answers with code "200".
 * pay posts order_number, pay_name and image to the multi-store or the single-store pay endpoint,
 * chosen by account type. payInfo then handles the reply.
 */
package com.jm.ec.app.helper

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.app.constant.JApi

class PayHelper {

    companion object {

        fun pay(orderNumber: String, payName: String, image: String, paySuccessEvent: () -> Unit) {
            // A user who is not logged in gets no request, no toast and no callback.
            if (LoginHelper.isLogin()) {
                if (LoginHelper.isMultipleStoreAccount()) {
                    RestClient.builder()
                            .url(JApi.MULTIPLE_SHOP_PAY)
                            .params("order_number", orderNumber)
                            .params("pay_name", payName)
                            .params("image", image)
                            .success {
                                payInfo(it, paySuccessEvent)
                            }
                            .build()
                            .post()
                } else {
                    // This is the same request as the branch above; only the endpoint differs.
                    RestClient.builder()
                            .url(JApi.SHOP_PAY)
                            .params("order_number", orderNumber)
                            .params("pay_name", payName)
                            .params("image", image)
                            .success {
                                payInfo(it, paySuccessEvent)
                            }
                            .build()
                            .post()
                }
            }
        }

        private fun payInfo(response: String, paySuccessEvent: () -> Unit) {
            JLogger.json(response)
            // Malformed JSON is caught and ignored, so the caller gets neither a toast nor a
            // callback in that case.
            try {
                val payInfoObj = JSON.parseObject(response)
                if ("200" == payInfoObj.getString("code")) {
                    paySuccessEvent()
                } else {
                    // Any other code shows the server's msg and leaves the callback uncalled.
                    ToastUtils.showShort(payInfoObj.getString("msg"))
                }
            } catch (e: Exception) {
            }
        }

    }
}
