/*
 * Runs after a quantity change: it shows the new number in the TextView, then asks the host to
 * refresh discounts.
 */
package com.jm.ec.ui.car

import android.widget.TextView

class NumberChangeDone(private val tvNumber: TextView,
                       private val trueNumber: String,
                       private val host: PurchaseCarBottomDelegate) : () -> Unit {
    override fun invoke() {
        tvNumber.text = trueNumber
        host.getInfoDiscountWithIdentityList()
    }
}
