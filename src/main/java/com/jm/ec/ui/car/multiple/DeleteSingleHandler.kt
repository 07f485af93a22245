/*
 * Dialog callback that deletes only the identity it was built with, through the owner's shared
 * delete method.
 */
package com.jm.ec.ui.car.multiple

import com.afollestad.materialdialogs.MaterialDialog

class DeleteSingleHandler(private val owner: MultiplePurchaseCarBottomDelegate, private val identity: String?) :
    (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
        owner.deleteInfoWithIdentityList(identity)
    }
}
