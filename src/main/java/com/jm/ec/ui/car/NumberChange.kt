/*
 * Sends a new quantity for the entity's first child, using its ident and for_id, so child must not
 * be empty. NumberChangeDone then updates the label and discounts.
 */
package com.jm.ec.ui.car

import android.widget.TextView

import com.jm.ec.app.helper.ModifyShopNumberHelper

class NumberChange(private val entity: PurchaseCarEntity,
                   private val tvNumber: TextView,
                   private val host: PurchaseCarBottomDelegate) : (String) -> Unit {
    override fun invoke(trueNumber: String) {
        ModifyShopNumberHelper.modify(
            entity.child[0].ident,
            trueNumber,
            entity.child[0].for_id,
            NumberChangeDone(tvNumber, trueNumber, host)
        )
    }
}
