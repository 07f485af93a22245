/*
 * Posts the chosen gift id for a fullId promotion, with the member id, to the change-send-goods
 * endpoint, then re-fetches the owner's car info for myIdent from the success callback.
 */
package com.jm.ec.ui.car.multiple

import com.jm.core.net.RestClient
import com.jm.ec.app.constant.JApi

class ChangeCuXiaoGiftsHandler(
    private val fullId: Int?,private val memberId: Int?,private val owner: MultiplePurchaseCarBottomDelegate
) :
    (Int) -> Unit {
    override fun invoke(giftId: Int) {
        RestClient.builder().url(JApi.SHOP_CAR_CHANGE_SEND_GOODS)
            .params("fullId", fullId)
            .params("gifts", giftId)
            .params("type", "fullId")
            .params("member_id", memberId)
            .loader(owner.requireContext())
            .success { owner.fetchPurchaseCarInfo(owner.myIdent) }
            .build()
            .post()
    }
}
