/*
 * Hands one identity and its typed goods number to the modify helper, with
 * InputNumberConfirmHandler as the follow-up that refreshes the selection.
 */
package com.jm.ec.ui.car.multiple

class InputNumberHandler(private val identity: String?,private val owner: MultiplePurchaseCarBottomDelegate) :
    (String) -> Unit {
    override fun invoke(goodsNumber: String) {
        MultipleModifyShopNumberHelper.modify(
            identity,
            goodsNumber,
            InputNumberConfirmHandler(owner)
        )
    }
}
