/*
 * Builds a new PurchaseCarAdapter with the item_bottom_purchase_car row layout on each call.
 */
package com.jm.ec.ui.car

import com.jm.ec.R

object PurchaseCarAdapterFactory : () -> PurchaseCarAdapter {
    override fun invoke(): PurchaseCarAdapter {
        return PurchaseCarAdapter(R.layout.item_bottom_purchase_car)
    }
}
