/*
 * Handles a user tapping a JPush notification. It parses the notification extras as JSON, reads
 * "shop_id" (null when absent) and hands it to whatever callback is registered in CallbackManager
 * under GO_SHOPPING_DELEGATE.
 */
package com.jm.ec.app

import android.content.Context
import android.util.Log

import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.jm.core.utils.callback.CallbackManager
import com.jm.core.utils.callback.CallbackType

/**
 * 极光推送接收消息的地方。
 */
class PushMessageReceiver:JPushMessageReceiver() {
    private val TAG = "PushMessageReceiver"

    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        Log.e(TAG, "[onNotifyMessageOpened] $message")
        val jsonObject: JSONObject = JSON.parseObject(message?.notificationExtras)
        val shopId: String? = jsonObject.getString("shop_id")
        Log.e(TAG, "[onNotifyMessageOpened-- shopId== $shopId")
        try {
            // If no callback is registered, nothing happens. Any exception thrown while looking it
            // up or running it is caught and ignored.
            val goShoppingCallback = CallbackManager.getInstance().getCallback(CallbackType.GO_SHOPPING_DELEGATE)
            goShoppingCallback?.executeCallback(shopId)
        } catch (e: Throwable) {

        }

    }

}
