/*
 * Posts the chosen gift id for this entity's full_id to the cart change endpoint, showing a
 * loader, and reloads the cart through the host once the request succeeds.
 */
package com.jm.ec.ui.car

import com.jm.core.net.RestClient
import com.jm.ec.app.constant.JApi

class ChangeSendGoodsGift(private val entity: PurchaseCarEntity,
                          private val host: PurchaseCarBottomDelegate) : (Int) -> Unit {
    override fun invoke(giftId: Int) {
        RestClient.builder()
            .url(JApi.SHOP_CAR_CHANGE_SEND_GOODS)
            .params("fullId", entity.full_id)
            .params("gifts", giftId)
            .params("type", "fullId")
            .loader(host.requireContext())
            .success { host.fetchPurchaseCarInfo() }
            .build()
            .post()
    }
}
