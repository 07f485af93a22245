/*
 * Binds order-detail goods rows: the image, the price in the DIN typeface, name, spec, maker,
 * quantity, date, totals and unshipped count. Each row switches between a regular goods block and
 * a gift block by item type. It also toggles a rebate label on the image.
 */
package com.jm.ec.ui.car

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.core.utils.ext.setDINTypeface
import com.jm.ec.R
import com.jm.ec.ui.personal.order.detail.GoodsEntity
import com.lid.lib.LabelImageView

class PicDetailAdapter(layoutResId: Int) : BaseQuickAdapter<GoodsEntity, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: GoodsEntity?) {
        val imageView = holder.getView<LabelImageView>(R.id.iv_pic)
        if (TextUtils.isEmpty(item?.image)) {
            Glide.with(mContext).load(R.drawable.ic_no_goods).into(imageView!!)
        } else {
            Glide.with(mContext).load(item?.image).into(imageView!!)
        }
        holder.setText(R.id.tv_current_price, item?.bidPrice)
        holder.getView<TextView>(R.id.tv_current_price).setDINTypeface()
        holder.setText(R.id.tv_name, item?.generalName)
        holder.setText(R.id.tv_specification, item?.norms)
        holder.setText(R.id.tv_maker, item?.produce_unit)
        // With a null item, Kotlin string concatenation writes "null", for example "xnull".
        holder.setText(R.id.tv_purchase_number, "x" + item?.quantity)
        holder.setText(R.id.tv_time, "优于" + item?.last_date)
        holder.setText(R.id.tv_total_price, "实付¥" + item?.bidPriceTotal)
        holder.setText(R.id.tv_coupon_price, "券后¥" + item?.bidPriceSingle)
        // setGone(id, true) makes the view visible. The after-coupon price shows only when it
        // differs from the bid price: bidPrice 10.00 with bidPriceSingle 8.50 shows "券后¥8.50".
        holder.setGone(R.id.tv_coupon_price, item?.bidPriceSingle != item?.bidPrice)
        // An empty or null unshipped value hides the field; otherwise the text is shown as given.
        if (TextUtils.isEmpty(item?.unshipped)) {
            holder.setGone(R.id.tv_purchase_number_unsend, false)
        } else {
            holder.setGone(R.id.tv_purchase_number_unsend, true)
            holder.setText(R.id.tv_purchase_number_unsend, item?.unshipped)
        }
        // The label is set in both branches because recycled rows would otherwise keep the
        // previous item's label.
        if (item != null && item.back == 1) {//返利
            imageView.setLabelVisual(true)
            imageView.setLabelText("返利")
        } else {
            imageView.setLabelVisual(false)
        }
        // Both branches set both blocks' visibility, so a recycled row never shows the gift block
        // and the goods block together.
        if (item != null && item.type == 5) {//赠品，买赠，礼包
            holder.setGone(R.id.layout_send_goods_info, true)
            holder.setGone(R.id.layout_goods_info, false)
            holder.setText(R.id.tv_send_name, item?.generalName)
            holder.setText(R.id.tv_send_specification, item?.norms)
            holder.setText(R.id.tv_send_number, "x" + item?.quantity)
            val iv_send_pic = holder.getView<ImageView>(R.id.iv_send_pic)
            if (TextUtils.isEmpty(item?.image)) {
                Glide.with(mContext).load(R.drawable.ic_no_goods).into(iv_send_pic)
            } else {
                // Unlike the main image, the gift image is center-cropped.
                Glide.with(mContext).load(item?.image).centerCrop().into(iv_send_pic)
            }
            holder.setText(R.id.tv_price, "¥" + item?.bidPrice)
            // A name containing 礼袋 gets the package tag; any other type 5 item gets the gift tag.
            if (item.generalName.contains("礼袋")) {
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
