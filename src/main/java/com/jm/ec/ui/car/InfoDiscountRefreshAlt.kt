/*
 * Same refresh as InfoDiscountRefresh, also calling getInfoDiscountWithIdentityList.
 */
package com.jm.ec.ui.car

class InfoDiscountRefreshAlt(private val host: PurchaseCarBottomDelegate) : () -> Unit {
    override fun invoke() {
        host.getInfoDiscountWithIdentityList()
    }
}
