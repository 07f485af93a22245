/*
 * Binds one goods entry per row of the confirm-order picture list, filling in the image, price,
 * name, specification, maker, quantity and date text. Entries whose type is 5 switch to a separate
 * send-goods layout. All binding happens in convert, which the base adapter calls for each row it
 * shows. Every branch sets the visibility of both layouts, so a recycled view never keeps the
 * layout of its last item.
 */
package com.jm.ec.ui.car.confirm.multiple

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.core.utils.ext.setDINTypeface
import com.jm.ec.R
import com.lid.lib.LabelImageView

class MultiplePicDetailAdapter(layoutResId: Int) :
    BaseQuickAdapter<MultipleConfirmOrderEntity.MultipleStoreEntity.StoreGoodsEntity, BaseViewHolder>(layoutResId) {

    override fun convert(
        holder: BaseViewHolder,
        item: MultipleConfirmOrderEntity.MultipleStoreEntity.StoreGoodsEntity?
    ) {

        val iv_pic = holder.getView<LabelImageView>(R.id.iv_pic)
        // TextUtils.isEmpty treats null as empty, so a null item or a null image string both load
        // the ic_no_goods placeholder instead of a remote image.
        if (TextUtils.isEmpty(item?.image)) {
            Glide.with(mContext).load(R.drawable.ic_no_goods)
                .into(iv_pic)
        } else {
            Glide.with(mContext).load(item?.image)
                .into(iv_pic)
        }
        holder.setText(R.id.tv_current_price, item?.price)
        holder.getView<TextView>(R.id.tv_current_price).setDINTypeface()
        holder.setText(R.id.tv_name, item?.general_name)
        holder.setText(R.id.tv_specification, item?.norms)
        holder.setText(R.id.tv_maker, item?.produce_unit)
        holder.setText(R.id.tv_purchase_number, "x${item?.quantity}")
        holder.setText(R.id.tv_time, "优于${item?.last_date}")
        // setGone(id, true) makes the view visible and false makes it gone. For type 5 the
        // send-goods block is shown and the normal goods block is hidden, and the else branch
        // reverses both.
        if (item != null && item.type == 5) {
            holder.setGone(R.id.layout_send_goods_info, true)
            holder.setGone(R.id.layout_goods_info, false)
            holder.setText(R.id.tv_send_name, item.general_name)
            holder.setText(R.id.tv_send_specification, item.norms)
            holder.setText(R.id.tv_send_number, "x${item.quantity}")
            val iv_pic = holder.getView<ImageView>(R.id.iv_send_pic)
            if (TextUtils.isEmpty(item.image)) {
                Glide.with(mContext)
                    .load(R.drawable.ic_no_goods)
                    .into(iv_pic)
            } else {
                Glide.with(mContext)
                    .load(item.image)
                    .centerCrop()
                    .into(iv_pic)
            }
            holder.setText(R.id.tv_price, "¥"+item.price)

            // The tag icon is the package drawable when the name contains 礼袋, and the send
            // drawable for any other name.
            if (item.general_name.contains("礼袋")) {
                holder.setImageResource(R.id.tv_tag, R.drawable.ic_purchase_car_package)
            } else {
                holder.setImageResource(R.id.tv_tag, R.drawable.ic_purchase_car_send)
            }
        } else {
            holder.setGone(R.id.layout_send_goods_info, false)
            holder.setGone(R.id.layout_goods_info, true)
        }
    }
}
