/*
 * Dialog callback whose invoke performs no action.
 */
package com.jm.ec.ui.car.multiple

import com.afollestad.materialdialogs.MaterialDialog

object InvalidGoodsDialogCallback :
    (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
    }
}
