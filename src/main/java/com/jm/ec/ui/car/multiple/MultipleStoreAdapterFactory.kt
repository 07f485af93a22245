/*
 * Creates a new MultipleStoreAdapter bound to the store car item layout on each call.
 */
package com.jm.ec.ui.car.multiple

import com.jm.ec.R

object MultipleStoreAdapterFactory :
    () -> MultipleStoreAdapter {
    override fun invoke(): MultipleStoreAdapter {
        return MultipleStoreAdapter(R.layout.item_multiple_store_car)
    }
}
