/*
 * Binds each row of a list of strings, but convert ignores the item and writes the same fixed
 * name, points, order number and timestamp text into every row it shows.
 */
package com.jm.ec.ui.personal.integral

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

class MyIntegralAdapter(layoutResId: Int) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_integral_name,"积分签到增加积分")
        holder.setText(R.id.tv_integral_number,"+100.00")
        holder.setText(R.id.tv_integral_order_number,"订单编号：2446757885668")
        holder.setText(R.id.tv_integral_date,"2021-10-19:20:12:12")
    }
}
