/*
 * Same as ShowDiscountDetailClick: it shows the discount detail for host.entity and ignores the
 * view.
 */
package com.jm.ec.ui.car

import android.view.View

import com.jm.ec.ui.dialog.DiscountDetailHelper

class ShowDiscountDetailClickAlt(private val host: PurchaseCarBottomDelegate) : (View?) -> Unit {
    override fun invoke(it: View?) {
        DiscountDetailHelper.show(host.requireContext(), host.entity)
    }
}
