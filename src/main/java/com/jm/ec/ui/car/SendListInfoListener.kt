/*
 * Saves the chosen send-list info through LoginHelper, then reloads the cart info from the
 * delegate.
 */
package com.jm.ec.ui.car

import com.jm.core.helper.LoginHelper

internal class SendListInfoListener(private val delegate: PurchaseCarBottomDelegate) : (String) -> Unit {
    override fun invoke(p1: String) {
        LoginHelper.saveSelectSendInfo(if (p1.isEmpty()) "" else p1)
        delegate.fetchPurchaseCarInfo()
    }
}
