/*
 * Re-fetches purchase car info for the owner's current myIdent when invoked.
 */
package com.jm.ec.ui.car.multiple

class AddNumberHandler(private val owner: MultiplePurchaseCarBottomDelegate) :
    () -> Unit {
    override fun invoke() {
        owner.fetchPurchaseCarInfo(owner.myIdent)
    }
}
