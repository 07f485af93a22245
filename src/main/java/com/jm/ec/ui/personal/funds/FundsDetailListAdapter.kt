/*
 * Binds each FlowItemListMo to one row of the given layout, copying type, order number, creation
 * time, remark and amount into text views as received, with no formatting.
 */
package com.jm.ec.ui.personal.funds

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

class FundsDetailListAdapter(layoutResId: Int) : BaseQuickAdapter<FlowItemListMo, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: FlowItemListMo) {
        holder.setText(R.id.tv_title, item.type)
        holder.setText(R.id.tv_order_number_1, item.orderNo)
        holder.setText(R.id.tv_operation_time_1, item.createTime)
        holder.setText(R.id.tv_remark_1, item.remark)
        holder.setText(R.id.tv_amount_1, item.amount)
    }

}
