/*
 * Binds one SaleCustomerEntity to each customer row, covering names, phone, sales totals and a tag
 * icon. It registers three child views whose taps go to the adapter's item-child click listener.
 */
package com.jm.ec.ui.personal.company.customer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

class CustomerListAdapter(layoutResId: Int) : BaseQuickAdapter<SaleCustomerEntity, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: SaleCustomerEntity) {
        holder.setText(R.id.tv_shop_name, item.shopName)
        holder.setText(R.id.tv_name, item.contract)
        // An empty phone number shows as "--", so the field is never blank.
        holder.setText(R.id.tv_mobile, if (item.mobile.isEmpty()) "--" else item.mobile)
        holder.addOnClickListener(R.id.tv_add_order_with_sales)
        holder.addOnClickListener(R.id.iv_call_phone)
        holder.addOnClickListener(R.id.tv_copy_title)
        holder.setImageResource(R.id.iv_tag, imageResIdByMold(item.member_mold))
        holder.setText(R.id.tv_total_amount, item.totalAmount)
        holder.setText(R.id.tv_prev_year_amount, item.prevYearAmount)
        holder.setText(R.id.tv_total_quantity, item.totalQuantity)
        holder.setText(R.id.tv_prev_year_quantity, item.prev_year_total)
    }

    /**
     * Maps member_mold to a tag icon: 1 gives img_shop_type_2 and 6 gives img_shop_type_3. Any
     * other value, including the default 0, gives img_shop_type_1.
     */
    private fun imageResIdByMold(memberMold: Int) = run {
        when (memberMold) {
            1 -> R.drawable.img_shop_type_2
            6 -> R.drawable.img_shop_type_3
            else -> R.drawable.img_shop_type_1
        }
    }
}
