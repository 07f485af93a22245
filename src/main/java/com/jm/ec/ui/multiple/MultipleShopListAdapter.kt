/*
 * convert binds each store row from its entity: both names, the quantity as text, the select icon
 * chosen by isSelected, and the row's alpha.
 */
package com.jm.ec.ui.multiple

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

/**
 * 多店铺加购：门店列表。Minus, plus and the select icon are child clicks handled by
 * MultipleStoreAddCarHelper; a disabled store is shown greyed.
 */
class MultipleShopListAdapter(layoutResId: Int) :
    BaseQuickAdapter<MultipleStoreAddCarEntity, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: MultipleStoreAddCarEntity) {
        holder.setText(R.id.tv_company_name, item.companyName)
        holder.setText(R.id.tv_company_person, item.companyPerson)
        holder.setText(R.id.tv_number, "${item.quantity}")
        holder.setImageResource(
            R.id.iv_status,
            if (item.isSelected) R.drawable.ic_select_1 else R.drawable.ic_select_0
        )
        // Alpha is set in both cases because rows are recycled; without the 1f branch an enabled
        // store could keep a dimmed view.
        holder.itemView.alpha = if (item.disabled) 0.5f else 1f
        // Registering these ids sends their clicks to the adapter's child click listener rather
        // than the row click.
        holder.addOnClickListener(R.id.tv_minus)
        holder.addOnClickListener(R.id.tv_add)
        holder.addOnClickListener(R.id.iv_status)
    }
}
