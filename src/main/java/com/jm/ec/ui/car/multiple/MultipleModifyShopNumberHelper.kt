/*
 * Posts a new quantity for one item to MULTIPLE_MODIFY_SHOP_NUMBER, sending the ident and quantity
 * params, and hands the JSON reply to modifyInfo. Only a code of "200" runs modifySuccessEvent.
 * Any other code shows the tips string from the data object as a toast.
 */
package com.jm.ec.ui.car.multiple

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.app.constant.JApi

class MultipleModifyShopNumberHelper {
    companion object {
        fun modify(
            identity: String?,
            quantity: String,
            modifySuccessEvent: () ->Unit
        ) {
            RestClient.builder()
                .url(JApi.MULTIPLE_MODIFY_SHOP_NUMBER)
                .params("ident", identity)
                .params("quantity", quantity)
                .success {
                    modifyInfo(it,modifySuccessEvent)
                }
                .build()
                .post()
        }

        /**
         * A reply that fails to parse, or lacks a data object, is caught and ignored, so neither
         * the callback nor a toast happens.
         */
        private fun modifyInfo(response: String?, modifySuccessEvent: () -> Unit) {
            JLogger.json(response)
            try {
                val data = JSON.parseObject(response)
                val code = data.getString("code")
                if ("200" == code) {
                   modifySuccessEvent()
                }else{
                    val textTipsData = data.getJSONObject("data")
                    ToastUtils.showShort(textTipsData.getString("tips"))
                }
            }catch (e: Exception) {

            }
        }
    }


}
