/*
 * Binds SaleCustomerEntity rows like CustomerListAdapter, but adds the distributor name and leaves
 * out the totals and the copy target. Only the order and call buttons are registered as child
 * clicks.
 */
package com.jm.ec.ui.personal.company.customer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

class SalesCustomerListAdapter(layoutResId: Int) : BaseQuickAdapter<SaleCustomerEntity, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: SaleCustomerEntity) {
        holder.setText(R.id.tv_shop_name, item.shopName)
        holder.setText(R.id.tv_name, item.contract)
        // The phone is shown as given, so an empty value leaves the field blank.
        holder.setText(R.id.tv_mobile, item.mobile)
        holder.addOnClickListener(R.id.tv_add_order_with_sales)
        holder.addOnClickListener(R.id.iv_call_phone)
        holder.setText(R.id.tv_saler_name, item.distributorName)
        holder.setImageResource(R.id.iv_tag, imageResIdByMold(item.member_mold))
    }

    private fun imageResIdByMold(memberMold: Int) = run {
        when (memberMold) {
            1 -> R.drawable.img_shop_type_2
            6 -> R.drawable.img_shop_type_3
            else -> R.drawable.img_shop_type_1
        }
    }
}
