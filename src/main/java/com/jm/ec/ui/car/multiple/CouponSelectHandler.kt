/*
 * Stores the selected coupon id on the owner, then re-fetches car info.
 */
package com.jm.ec.ui.car.multiple

class CouponSelectHandler(private val owner: MultiplePurchaseCarBottomDelegate) :
    (Int) -> Unit {
    override fun invoke(id: Int) {
        owner.couponId = id
        owner.fetchPurchaseCarInfo(owner.myIdent)
    }
}
