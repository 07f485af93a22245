/*
 * Dialog callback that sets the global configurator's multiple send-goods warning flag to false
 * when invoked.
 */
package com.jm.ec.ui.car.multiple

import com.afollestad.materialdialogs.MaterialDialog
import com.jm.core.app.ZenriRio

object SelectSendGoodsWarnCallback :
    (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
        ZenriRio
            .getConfigurator()
            .withSelectMultipleSendGoodsWarn(false)
    }
}
