/*
 * Fetches the cart item count and broadcasts it as a string on the LiveEventBus channel
 * "SHOP_NUMBER" for whatever observes that key. showNumber posts with no parameters to the
 * multi-store or the regular count endpoint, depending on account type. shopNumberInfo then reads
 * data.total from the reply.
 */
package com.jm.ec.app.helper

import com.alibaba.fastjson.JSON
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.app.constant.JApi

class RequestShopNumHelper {

    companion object {

        fun showNumber() {
            if (LoginHelper.isMultipleStoreAccount()) {
                RestClient.builder()
                    .url(JApi.MULTIPLE_CAR_SHOP_NUMBER)
                    .success {
                        shopNumberInfo(it)
                    }
                    .build()
                    .post()
            } else {
                RestClient.builder()
                    .url(JApi.CAR_SHOP_NUMBER)
                    .success {
                        shopNumberInfo(it)
                    }
                    .build()
                    .post()
            }
        }

        private fun shopNumberInfo( response: String) {
            JLogger.json(response)
            // If parsing fails, the exception is swallowed and nothing is posted on the channel.
            try {
                val shopObj = JSON.parseObject(response)
                if ("200" == shopObj.getString("code")) {
                    val dataObj = shopObj.getJSONObject("data")
                    val total = dataObj.getString("total")
                    // total is passed on as the server's string, with no conversion to a number.
                    LiveEventBus.get<String>("SHOP_NUMBER").post(total)
                } else {
                    // Any non-200 code makes observers receive "0".
                    LiveEventBus.get<String>("SHOP_NUMBER").post("0")
                }
            } catch (e: Exception) {
            }
        }
    }
}
