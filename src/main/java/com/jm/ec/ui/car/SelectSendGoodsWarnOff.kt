/*
 * Dialog callback that only turns off the send-goods warning, ending CheckoutClick's gift scan.
 */
package com.jm.ec.ui.car

import com.afollestad.materialdialogs.MaterialDialog
import com.jm.core.app.ZenriRio

object SelectSendGoodsWarnOff : (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
        ZenriRio.getConfigurator().withSelectSendGoodsWarn(false)
    }
}
