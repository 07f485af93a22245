/*
 * Binds each product sales row into a list item: it loads the image with Glide, fills the text
 * fields, and puts a numbered rank badge on the first ten rows. Both the badge's drawable and its
 * visibility come from the holder's layout position, so the ranking follows list order rather than
 * any field of the item.
 */
package com.jm.ec.ui.qfkx.home.customer.detail

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

class QfCustomerDetailListAdapter(layoutResId: Int) :
    BaseQuickAdapter<GoodsDetailMo, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: GoodsDetailMo) {
        Glide.with(mContext).load(item.image).into(holder.getView<ImageView>(R.id.iv_product_image))
        holder.setText(R.id.tv_product_name, item.product_name)
        holder.setText(R.id.tv_product_spec, item.spec)
        holder.setText(R.id.tv_product_manufacturer, item.manufacturer)
        holder.setText(R.id.tv_product_price, "￥" + item.price)
        holder.setText(R.id.tv_sale_quantity, item.sales_quantity)
        holder.setText(R.id.tv_sale_amount, item.sales_amount)
        holder.setText(R.id.tv_sale_unit_price, item.unit_price)
        holder.setText(R.id.tv_sale_monthly_avg,item.monthly_avg)
        // Position 0 gets the first badge and position 9 the tenth; positions 10 and beyond set no
        // drawable.
        when (holder.layoutPosition) {
            0 -> holder.setImageResource(R.id.iv_rank, R.drawable.ic_rank_1)
            1 -> holder.setImageResource(R.id.iv_rank, R.drawable.ic_rank_2)
            2 -> holder.setImageResource(R.id.iv_rank, R.drawable.ic_rank_3)
            3 -> holder.setImageResource(R.id.iv_rank, R.drawable.ic_rank_4)
            4 -> holder.setImageResource(R.id.iv_rank, R.drawable.ic_rank_5)
            5 -> holder.setImageResource(R.id.iv_rank, R.drawable.ic_rank_6)
            6 -> holder.setImageResource(R.id.iv_rank, R.drawable.ic_rank_7)
            7 -> holder.setImageResource(R.id.iv_rank, R.drawable.ic_rank_8)
            8 -> holder.setImageResource(R.id.iv_rank, R.drawable.ic_rank_9)
            9 -> holder.setImageResource(R.id.iv_rank, R.drawable.ic_rank_10)
        }
        // The badge shows only for positions 0 to 9, so a recycled row at position 12 hides any
        // badge it showed before.
        holder.setGone(R.id.iv_rank, holder.layoutPosition < 10)
    }
}
