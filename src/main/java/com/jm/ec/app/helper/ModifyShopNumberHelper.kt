/*
 * Sends a cart quantity change for one item and reports back through a callback. modify posts the
 * item identity, quantity and for_id, and modifyInfo parses the JSON reply when the request
 * succeeds.
 */
package com.jm.ec.app.helper

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.app.constant.JApi

//修改购物车
class ModifyShopNumberHelper {

    companion object {

        fun modify(identity: String?, quantity: String, forId: Int?, modifySuccessEvent: () -> Unit) {
            // LoginHelper.isQFKX() selects the batch endpoint; the parameters are the same for
            // both endpoints.
            RestClient.builder()
                .url(if (LoginHelper.isQFKX()) JApi.BATCH_MODIFY_SHOP_NUMBER else JApi.MODIFY_SHOP_NUMBER)
                .params("ident", identity)
                .params("quantity", quantity)
                .params("for_id", forId)
                .success {
                    modifyInfo(it,modifySuccessEvent)
                }
                .build()
                .post()
        }

        private fun modifyInfo(response: String, modifySuccessEvent: () -> Unit) {
            JLogger.json(response)
            try {
                val requestObj = JSON.parseObject(response)
                if ("200" == requestObj.getString("code")) {
                    modifySuccessEvent()
                } else {
                    // A non-200 reply shows data.tips as a toast and still runs the callback; if
                    // the reply has no data object, the exception is swallowed and the callback is
                    // skipped.
                    ToastUtils.showShort(requestObj.getJSONObject("data").getString("tips"))
                    modifySuccessEvent()
                }
            } catch (e: Exception) {
            }
        }

    }
}
