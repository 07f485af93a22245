/*
 * Binds each advance-sale item into a list row. It loads the first image or a placeholder and
 * fills the name, spec, maker, price and date text. The add button is registered as a child click,
 * so the adapter's child-click listener handles adding, not this class.
 */
package com.jm.ec.ui.qfkx.advance

import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.core.utils.ext.setDINTypeface
import com.jm.ec.R
import com.jm.ec.ui.home.AdvanceShopDetailEntity
import com.lid.lib.LabelImageView

class AdvQfkxShopListAdapter(layoutResId: Int) :
        BaseQuickAdapter<AdvanceShopDetailEntity, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: AdvanceShopDetailEntity) {
        val labelImageView = holder.getView<LabelImageView>(R.id.iv_pic)
        // An empty image list falls back to the no-goods drawable; otherwise only the image at
        // index 0 is shown.
        if (item.image_list.size == 0) {
            Glide.with(mContext).load(R.drawable.ic_no_goods).into(labelImageView)
        } else {
            Glide.with(mContext).load(item.image_list.get(0)).into(labelImageView)
        }

        holder.setText(R.id.tv_name, item.general_name)
        holder.setText(R.id.tv_specification, item.norms)
        holder.setText(R.id.tv_maker, item.produce_unit)

        holder.addOnClickListener(R.id.iv_add_shop)
        holder.setText(R.id.tv_current_price, item.price)
        holder.getView<TextView>(R.id.tv_current_price).setDINTypeface()

        holder.setText(R.id.tv_time, "优于" + item.last_date)

        labelImageView.setLabelVisual(false)
    }
}
