/*
 * Binds product-change records to list rows, showing the arrival line only when a date exists and
 * choosing the status icon from the type name.
 */
package com.jm.ec.ui.qfkx.cpdt

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

class ProductDynamicListAdapter(layoutResId: Int) :
        BaseQuickAdapter<ProductDynamicEntity, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: ProductDynamicEntity) {
        holder.setText(R.id.tv_name, item.productName)
        holder.setText(R.id.tv_specification, item.productSpec)
        holder.setText(R.id.tv_maker, item.manufacturer)
        // setGone with true makes the view visible, so a non-empty date shows tv_time and an empty
        // one hides it.
        if (item.expectedArrivalDate.isNotEmpty()) {
            holder.setGone(R.id.tv_time, true)
            holder.setText(R.id.tv_time, "预计到货时间：${item.expectedArrivalDate}")
        } else {
            holder.setGone(R.id.tv_time, false)
        }
        holder.setText(R.id.tv_remark, "备注：${item.remark}")
        // Only the three listed type names set an icon; any other name leaves iv_status as it was.
        when (item.dynamicTypeName) {
            "缺断货" -> holder.setImageResource(R.id.iv_status, R.drawable.ic_dynamic_type_1)
            "价格调整" -> holder.setImageResource(R.id.iv_status, R.drawable.ic_dynamic_type_2)
            "其他" -> holder.setImageResource(R.id.iv_status, R.drawable.ic_dynamic_type_3)
        }

    }

}
