/*
 * Rebuilds myIdent from the owner's currently selected identities, then re-fetches car info with
 * that joined string.
 */
package com.jm.ec.ui.car.multiple

import com.jm.core.utils.SaveStringArrayHelper

class InputNumberConfirmHandler(private val owner: MultiplePurchaseCarBottomDelegate) :
    () -> Unit {
    override fun invoke() {
        owner.myIdent =
            SaveStringArrayHelper.list2String(
                owner.getMultipleStoreSelectIdentityList()
            )
        owner.fetchPurchaseCarInfo(owner.myIdent)
    }
}
