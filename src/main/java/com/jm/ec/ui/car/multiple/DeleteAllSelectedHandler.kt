/*
 * Dialog callback that joins every identity currently selected in the owner into one string and
 * passes it to the owner's delete method.
 */
package com.jm.ec.ui.car.multiple

import com.afollestad.materialdialogs.MaterialDialog
import com.jm.core.utils.SaveStringArrayHelper

class DeleteAllSelectedHandler(private val owner: MultiplePurchaseCarBottomDelegate) :
    (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
        val deleteIdentity = SaveStringArrayHelper.list2String(
            owner.getMultipleStoreSelectIdentityList()
        )
        owner.deleteInfoWithIdentityList(deleteIdentity)
    }
}
