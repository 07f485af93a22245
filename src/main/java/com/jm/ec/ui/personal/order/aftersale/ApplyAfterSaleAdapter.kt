/*
 * Binds each GoodsEntity to a row in the list of goods chosen for an after-sale application. It
 * loads the goods picture with Glide, then fills the price, name, spec, maker, quantity and date
 * texts. It shows a selected or unselected icon based on isSelected. Clicks on the status icon,
 * minus, add and quantity views are only registered as child clicks; the code that owns the
 * adapter handles them.
 */
package com.jm.ec.ui.personal.order.aftersale

import android.text.TextUtils
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.core.utils.ext.setDINTypeface
import com.jm.ec.R
import com.jm.ec.ui.personal.order.detail.GoodsEntity
import com.lid.lib.LabelImageView

class ApplyAfterSaleAdapter(layoutResId: Int) : BaseQuickAdapter<GoodsEntity, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: GoodsEntity?) {
        val image = holder.getView<LabelImageView>(R.id.iv_pic)

        // TextUtils.isEmpty is true for both null and "", so a null item and an empty image string
        // both show the ic_no_goods placeholder.
        if (TextUtils.isEmpty(item?.image)) {
            Glide.with(mContext)
                    .load(R.drawable.ic_no_goods)
                    .into(image!!)
        } else {
            Glide.with(mContext)
                    .load(item?.image)
                    .into(image!!)
        }
        holder.setText(R.id.tv_current_price, item?.bidPrice)
        val price = holder.getView<TextView>(R.id.tv_current_price)
        price.setDINTypeface()
        holder.setText(R.id.tv_name, item?.generalName)
        holder.setText(R.id.tv_specification, item?.norms)
        holder.setText(R.id.tv_maker, item?.produce_unit)
        holder.setText(R.id.tv_number, item?.quantity)
        holder.setText(R.id.tv_time, "优于${item?.last_date}")
        if (item!!.isSelected) {
            holder.setImageResource(R.id.iv_status, R.drawable.ic_select_1)
        } else {
            holder.setImageResource(R.id.iv_status, R.drawable.ic_select_0)
        }

        holder.addOnClickListener(R.id.iv_status)
        holder.addOnClickListener(R.id.tv_minus)
        holder.addOnClickListener(R.id.tv_add)
        holder.addOnClickListener(R.id.tv_number)
    }

}
