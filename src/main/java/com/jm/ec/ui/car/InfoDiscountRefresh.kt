/*
 * Callback that asks the host to reload discounts for the identity list.
 */
package com.jm.ec.ui.car

class InfoDiscountRefresh(private val host: PurchaseCarBottomDelegate) : () -> Unit {
    override fun invoke() {
        host.getInfoDiscountWithIdentityList()
    }
}
