/*
 * Binds each store goods row of the multiple-store cart. memberId switches the row between two
 * layouts. At 0 the compact transfer layout is shown, and every bound item is forced to selected
 * and recorded in ZenriRio's check config under its ident. Otherwise the full goods layout is
 * shown. type picks the activity badge and the gift controls. Optional gift, bag, bargain and
 * points sections appear only when their text is non-empty. Child-view taps are registered here,
 * and the host handles them through the adapter's item-child click listener.
 */
package com.jm.ec.ui.car.multiple

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.core.app.ZenriRio
import com.jm.core.utils.ext.setDINTypeface
import com.jm.ec.R
import com.lid.lib.LabelImageView

class MultipleGoodsAdapter(
    layoutResId: Int,
    data: List<MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity.StoreGoodsEntity>?,
    memberIds: Int
) :
    BaseQuickAdapter<MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity.StoreGoodsEntity, BaseViewHolder>(
        layoutResId,
        data
    ) {
    /**
     * Read on every bind, so rows already on screen keep the old layout until they are rebound
     * after a change.
     */
    var memberId: Int = memberIds

    override fun convert(
        holder: BaseViewHolder,
        item: MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity.StoreGoodsEntity
    ) {
        val ivPic = holder.getView<LabelImageView>(R.id.iv_pic)
        val ivActType = holder.getView<ImageView>(R.id.iv_act_type)
        val tvSelectGift = holder.getView<TextView>(R.id.tv_select_gift)
        // An empty or null image URL falls back to the placeholder drawable.
        if (TextUtils.isEmpty(item.image)) {
            Glide.with(mContext).load(R.drawable.ic_no_goods).into(ivPic!!)
        } else {
            Glide.with(mContext).load(item.image).into(ivPic!!)
        }
        // setGone(id, true) makes the view visible and false makes it gone, so the coupon mark
        // shows when couponFlag is true.
        holder.setGone(R.id.iv_coupon, item.couponFlag)
        holder.setGone(R.id.layout_goods_info, memberId != 0)
        // This value for layout_send is overwritten further down, where the gift condition decides
        // the final visibility.
        holder.setGone(R.id.layout_send, memberId != 0)
        holder.setGone(R.id.layout_send_transfer, memberId == 0)
        if (memberId == 0) {
            val ivSendPicTransfer = holder.getView<ImageView>(R.id.iv_send_pic_transfer)
            if (TextUtils.isEmpty(item.image)) {
                Glide.with(mContext).load(R.drawable.ic_no_goods).into(ivSendPicTransfer!!)
            } else {
                Glide.with(mContext).load(item.image).into(ivSendPicTransfer!!)
            }
            holder.setText(R.id.tv_send_name_transfer, item.general_name)
            holder.setText(
                R.id.tv_send_specification_transfer,
                item.norms
            )
            holder.setText(R.id.tv_price_transfer, "￥${item.price}")
            holder.setText(R.id.tv_send_number_transfer, "x${item.quantity}")

            // This runs during binding, so each time a row scrolls into view in member 0 mode it
            // is re-selected and written to the check config. Any deselection made in between is
            // undone.
            item.isSelected = true
            ZenriRio.getCheckConfig().put(item.ident, true)
        }

        holder.setText(R.id.tv_current_price, item.price)
        holder.getView<TextView>(R.id.tv_current_price).setDINTypeface()

        holder.setText(R.id.tv_name, item.general_name)
        holder.setText(R.id.tv_specification, item.norms)
        holder.setText(R.id.tv_maker, item.produce_unit)
        holder.setText(R.id.tv_number, "${item.quantity}")
        holder.setText(R.id.tv_time, "优于${item.last_date}")
        if (item.isSelected) {
            holder.setImageResource(R.id.iv_status, R.drawable.ic_select_1)
        } else {
            holder.setImageResource(R.id.iv_status, R.drawable.ic_select_0)
        }
        // A zero quantity overrides the selection icon, whatever isSelected holds.
        if (item.quantity == 0) {
            holder.setImageResource(R.id.iv_status, R.drawable.ic_select_2)
        }
        // Type 4 rewrites this text below, depending on gifts.
        holder.setText(R.id.tv_send_desc, item.sendIntro)
        // These registrations only route taps to the adapter's child click listener. The handling
        // lives with whoever sets that listener.
        holder.addOnClickListener(R.id.iv_status)
        holder.addOnClickListener(R.id.tv_minus)
        holder.addOnClickListener(R.id.tv_add)
        holder.addOnClickListener(R.id.tv_number)
        holder.addOnClickListener(R.id.layout_send)
        holder.addOnClickListener(R.id.layout_wlld)
        holder.addOnClickListener(R.id.tv_select_gift)
        // Types 1 and 3 hide both the activity badge and the gift selector. Only types 2 and 4
        // change the label background.
        when (item.type) {
            1 -> {
                ivActType.visibility = View.GONE
                tvSelectGift.visibility = View.GONE
            }

            2 -> { // 特价品
                ivActType.visibility = View.VISIBLE
                ivActType.setImageResource(R.drawable.ic_act_tj)
                holder.setBackgroundRes(R.id.tv_send_type, R.drawable.background_label_7)
                tvSelectGift.visibility = View.GONE
            }

            3 -> {
                ivActType.visibility = View.GONE
                tvSelectGift.visibility = View.GONE
            }

            4 -> { // 买赠商品
                ivActType.visibility = View.VISIBLE
                ivActType.setImageResource(R.drawable.ic_act_mz)
                holder.setBackgroundRes(R.id.tv_send_type, R.drawable.background_label_8)
                tvSelectGift.visibility = View.VISIBLE
                // gifts == 1 shows the gift intro, and any other value shows the fixed opt-out
                // text.
                holder.setText(
                    R.id.tv_send_desc,
                    if (item.gifts == 1) item.sendIntro else "不参与优惠活动，不要赠品"
                )
            }
        }
        // These visibilities are fixed for every row. With setGone, true means shown, so the
        // price, function area and divider show while the packed number and mall layout are
        // hidden.
        holder.setVisible(R.id.iv_status, true)
        holder.setGone(R.id.t1, true)
        holder.setGone(R.id.tv_current_price, true)
        holder.setGone(R.id.layout_function, true)
        holder.setGone(R.id.tv_packed_number, false)
        holder.setGone(R.id.view_line, true)
        holder.setGone(R.id.layout_mall, false)
        // This is the final visibility for the gift row. For example, type 4 with gift name "A"
        // and gifts 0 hides it, and the same item with gifts 1 shows it.
        holder.setGone(
            R.id.layout_send,
            item.type == 4 && item.sendGoodsName.length > 0 && item.gifts == 1
        )
        // A non-empty intro is shown only for types 2 and 4, each with its own label text. For any
        // other type the description row is hidden again.
        if (TextUtils.isEmpty(item.sendIntro)) {
            holder.setGone(R.id.layout_send_desc, false)
        } else {
            holder.setGone(R.id.layout_send_desc, true)
            if (item.type == 2) {
                holder.setText(R.id.tv_send_type, "特价")
            } else if (item.type == 4) {
                holder.setText(R.id.tv_send_type, "买赠")
            } else {
                holder.setGone(R.id.layout_send_desc, false)
            }
        }
        holder.setText(R.id.tv_send_name, item.sendGoodsName)
        holder.setText(R.id.tv_send_specification, item.sendGoodsUnit)
        holder.setText(R.id.tv_send_number, "x${item.sendGoodsQuantity}")
        holder.setText(R.id.tv_price, "￥${item.sendGoodsPrice}")
        val ivSendPic = holder.getView<ImageView>(R.id.iv_send_pic)
        if (TextUtils.isEmpty(item.sendGoodsImage)) {
            Glide.with(mContext).load(R.drawable.ic_no_goods).into(ivSendPic)
        } else {
            Glide.with(mContext).load(item.sendGoodsImage).centerCrop().into(ivSendPic)
        }
        // The divider made visible above is hidden in member 0 mode. Otherwise it is hidden only
        // on the row whose layout position equals itemCount - 1. With 3 rows, that is position 2.
        if (memberId == 0) {
            holder.setGone(R.id.view_line, false)
        } else {
            if (holder.layoutPosition == itemCount - 1) holder.setGone(R.id.view_line, false)
        }
        // Each optional description row appears only when its text is non-empty. Null and "" both
        // count as empty.
        if (TextUtils.isEmpty(item.bag_info_desc)) {
            holder.setGone(R.id.layout_wlld_desc, false)
        } else {
            holder.setGone(R.id.layout_wlld_desc, true)
            holder.setText(R.id.tv_wuld_desc, item.bag_info_desc)
        }
        if (TextUtils.isEmpty(item.bargain_desc)) {
            holder.setGone(R.id.layout_yj_desc, false)
        } else {
            holder.setGone(R.id.layout_yj_desc, true)
            holder.setText(R.id.tv_yj_desc, item.bargain_desc)
        }
        if (TextUtils.isEmpty(item.integral_desc)) {
            holder.setGone(R.id.layout_jf_desc, false)
        } else {
            holder.setGone(R.id.layout_jf_desc, true)
            holder.setText(R.id.tv_jf_desc, item.integral_desc)
        }
        // The bag section is shown only when bag_general_name has text. Its image falls back to
        // the placeholder when bag_image is empty.
        if (item.bag_general_name.isEmpty()) {
            holder.setGone(R.id.layout_wlld, false)
        } else {
            holder.setGone(R.id.layout_wlld, true)
            holder.setText(R.id.tv_wlld_name, item.bag_general_name)
            holder.setText(R.id.tv_wlld_specification, item.bag_norms)
            holder.setText(R.id.tv_wlld_number, "x${item.bag_quantity}")
            val ivWlldPic = holder.getView<ImageView>(R.id.iv_wlld_pic)
            if (TextUtils.isEmpty(item.bag_image)) {
                Glide.with(mContext).load(R.drawable.ic_no_goods).into(ivWlldPic)
            } else {
                Glide.with(mContext).load(item.bag_image).centerCrop().into(ivWlldPic)
            }
        }
    }
}
