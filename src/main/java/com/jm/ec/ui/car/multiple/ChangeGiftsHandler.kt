/*
 * Posts the chosen gift id for one cart identity, with the member id, to the change-send-goods
 * endpoint, then re-fetches the owner's car info for myIdent from the success callback.
 */
package com.jm.ec.ui.car.multiple

import com.jm.core.net.RestClient
import com.jm.ec.app.constant.JApi

class ChangeGiftsHandler(
    private val identity: String?,private val memberId: Int?,private val owner: MultiplePurchaseCarBottomDelegate
) :
    (Int) -> Unit {
    override fun invoke(giftId: Int) {
        RestClient.builder().url(JApi.SHOP_CAR_CHANGE_SEND_GOODS)
            .params("ident", identity)
            .params("gifts", giftId)
            .params("type", "ident")
            .params("member_id", memberId)
            .loader(owner.requireContext())
            .success { owner.fetchPurchaseCarInfo(owner.myIdent) }
            .build()
            .post()
    }
}
