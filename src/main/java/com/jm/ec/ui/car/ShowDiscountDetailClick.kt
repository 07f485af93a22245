/*
 * Click handler that opens the discount detail dialog for host.entity, which may be null.
 */
package com.jm.ec.ui.car

import android.view.View

import com.jm.ec.ui.dialog.DiscountDetailHelper

class ShowDiscountDetailClick(private val host: PurchaseCarBottomDelegate) : (View?) -> Unit {
    override fun invoke(it: View?) {
        DiscountDetailHelper.show(host.requireContext(), host.entity)
    }
}
