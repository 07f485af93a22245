/*
 * Binds each AdvanceSaleMo into one row of the layout passed to the constructor. Glide loads the
 * image, the text fields go into fixed view ids, and both prices get the DIN typeface. That layout
 * must contain every id used in convert.
 */
package com.jm.ec.ui.qfkx.advance

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.core.utils.ext.setDINTypeface
import com.jm.ec.R

/**
 * 即将到货的商品
 */
class JJDHQfkxShopListAdapter(layoutResId: Int) :
    BaseQuickAdapter<AdvanceSaleMo, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: AdvanceSaleMo) {
        Glide.with(mContext).load(item.image).into(holder.getView<ImageView>(R.id.iv_pic))
        holder.setText(R.id.tv_name, item.productName)
        holder.setText(R.id.tv_specification, item.norms)
        holder.setText(R.id.tv_maker, item.unit)
        // Fields are placed inside fixed text templates, e.g. a lastDate of "2" shows as "优于2".
        holder.setText(R.id.tv_time, "优于${item.lastDate}")
        holder.setText(R.id.tv_current_price, item.price)
        holder.getView<TextView>(R.id.tv_current_price).setDINTypeface()
        holder.setText(R.id.tv_original_price, item.retailPrice)
        holder.getView<TextView>(R.id.tv_original_price).setDINTypeface()
        // An empty arriveTime still shows the surrounding template text.
        holder.setText(R.id.tv_arrive_time, "预计${item.arriveTime}到货")
    }
}
