/*
 * Sends a POST through RestClient to JApi.SHOP_COLLECT_INFO with one goods id. It then logs the
 * JSON response and reads its code field to decide the outcome.
 */
package com.jm.ec.app.helper

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.launcher.OnLauncherFinishTag
import com.jm.core.utils.log.JLogger
import com.jm.ec.app.constant.JApi

/**
 * @Class: CollectHelper
 * @Description: 商品收藏帮助类（收藏/取消收藏由服务端切换）
 */
class CollectHelper {

    companion object {

        /**
         * Not logged in: the listener gets NOT_SIGNED and no request is sent. Code "200" runs
         * success; any other code shows "msg".
         */
        fun collect(listener: ILauncherListener?, goodsId: Int?, success: () -> Unit) {
            if (!LoginHelper.isLogin()) {
                listener?.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
                return
            }
            RestClient.builder()
                .url(JApi.SHOP_COLLECT_INFO)
                .params("id", goodsId.toString())
                .success { response ->
                    JLogger.json(response)
                    // If the response is not JSON object text, parseObject throws and the empty
                    // catch swallows it. In that case neither success nor a toast happens.
                    try {
                        val obj = JSON.parseObject(response)
                        if ("200" == obj.getString("code")) {
                            success()
                        } else {
                            ToastUtils.showShort(obj.getString("msg"))
                        }
                    } catch (e: Exception) {
                    }
                }.build().post()
        }
    }
}
