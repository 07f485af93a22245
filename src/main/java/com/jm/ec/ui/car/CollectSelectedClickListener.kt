/*
 * Clicking posts the selected shop ids, joined into one string by
 * SaveStringArrayHelper.list2String, to the shop-collect endpoint and passes the response to the
 * delegate's collectInfo.
 */
package com.jm.ec.ui.car

import android.view.View
import com.jm.core.net.RestClient
import com.jm.core.utils.SaveStringArrayHelper
import com.jm.ec.app.constant.JApi

internal class CollectSelectedClickListener(private val delegate: PurchaseCarBottomDelegate) : (View?) -> Unit {
    override fun invoke(p1: View?) {
        RestClient.builder()
                .url(JApi.SHOP_COLLECT_INFO)
                .params("id", SaveStringArrayHelper.list2String(delegate.getSelectShopIdList()))
                .success {
                    delegate.collectInfo(it)
                }.build().post()
    }
}
