/*
 * Confirm action that starts ConfirmOrderDelegate with the same arguments CheckoutClick uses, then
 * turns off the send-goods warning. Unlike CheckoutClick, it does not return early when
 * host.entity is null.
 */
package com.jm.ec.ui.car

import com.afollestad.materialdialogs.MaterialDialog
import com.jm.core.app.ZenriRio
import com.jm.core.utils.SaveStringArrayHelper
import com.jm.ec.ui.car.confirm.ConfirmOrderDelegate

class SelectSendGoodsConfirm(private val host: PurchaseCarBottomDelegate) : (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
        host.parentDelegate.parentDelegate.supportDelegate.start(
            ConfirmOrderDelegate.create(
                SaveStringArrayHelper.list2String(host.getSelectIdentityList()),
                host.entity?.discountTotal,
                host.entity!!.isTips,
                host.couponId
            )
        )
        ZenriRio.getConfigurator().withSelectSendGoodsWarn(false)
    }
}
