/*
 * Binds each customer-service entry to a list row and shows only its name; the tel value stays on
 * the entity for whoever handles the call tap.
 */
package com.jm.ec.ui.personal.service

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

class CustomServiceAdapter(layoutResId: Int) : BaseQuickAdapter<CustomServiceAdapter.CustomerEntity, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: CustomerEntity) {
        holder.setText(R.id.tv_name, item.name)
        // Sends taps on the call icon to the adapter's child-click listener, when one has been
        // set.
        holder.addOnClickListener(R.id.iv_call_phone)
    }

    data class CustomerEntity(
        var name: String = "",
        var tel: String = ""
    )

}
