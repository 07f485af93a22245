/*
 * Dialog callback with an empty body, so calling it has no effect.
 */
package com.jm.ec.ui.car

import com.afollestad.materialdialogs.MaterialDialog

object InvalidGoodsDialogDismiss : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) { }
}
