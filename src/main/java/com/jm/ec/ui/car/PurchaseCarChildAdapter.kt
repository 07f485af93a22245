/*
 * Binds one cart line item into a row: the product image and texts, a selection icon, a promotion
 * badge chosen by item.type, and optional gift, bag, bargain, integral and mall description
 * blocks. The constructor's tag switches the row between an editable layout (price, selection and
 * quantity controls) and a read-only layout that shows only a packed count. convert only binds
 * views and registers child click ids; the owner's item-child click listener decides what each tap
 * does. Because holders are recycled, most blocks are set both shown and hidden on every bind.
 */
package com.jm.ec.ui.car

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.core.utils.ext.setDINTypeface
import com.jm.ec.R
import com.lid.lib.LabelImageView

/**
 * tag is only compared against "2", which selects the read-only layout; any other value gives the
 * editable layout. Since it is a var, a change affects only rows bound afterwards.
 */
class PurchaseCarChildAdapter(layoutResId: Int, data: MutableList<PurchaseCarEntity.Child>?, var tag: String) : BaseQuickAdapter<PurchaseCarEntity.Child, BaseViewHolder>(layoutResId, data) {

    /**
     * Runs on every bind of a recycled holder, so any view state left by a previous item stays
     * until it is overwritten here.
     */
    override fun convert(holder: BaseViewHolder, item: PurchaseCarEntity.Child?) {
        val ivActType = holder.getView<ImageView>(R.id.iv_act_type)
        val ivGoodImg = holder.getView<LabelImageView>(R.id.iv_pic)   //图标
        val view = holder.getView<TextView>(R.id.tv_select_gift)
        // TextUtils.isEmpty treats both null and "" as empty, so a missing image falls back to the
        // placeholder drawable.
        if (TextUtils.isEmpty(item?.image)) {
            Glide.with(mContext).load(R.drawable.ic_no_goods).into(ivGoodImg)
        } else {
            Glide.with(mContext).load(item?.image).into(ivGoodImg)
        }
        holder.setText(R.id.tv_current_price, item?.price)
        val tvCurrentPrice = holder.getView<TextView>(R.id.tv_current_price)
        tvCurrentPrice.setDINTypeface()
        holder.setText(R.id.tv_name, item?.general_name)
        holder.setText(R.id.tv_specification, item?.norms)
        holder.setText(R.id.tv_maker, item?.produce_unit)
        holder.setText(R.id.tv_number, item?.quantity.toString())
        holder.setText(R.id.tv_time, "优于" + item?.last_date)
        // From here on item is used as non-null. The selected or unselected icon is set first so
        // that the stock check below can override it.
        if (item!!.isSelected) {
            // 购物车状态
            holder.setImageResource(R.id.iv_status, R.drawable.ic_select_1)
        } else {
            holder.setImageResource(R.id.iv_status, R.drawable.ic_select_0)
        }
        // 没有库存
        if (item.quantity == 0) {
            // 购物车状态
            holder.setImageResource(R.id.iv_status, R.drawable.ic_select_2)
        }
        //购物车状态
        holder.addOnClickListener(R.id.iv_status)
        // These ids are only registered here; the click listener tells the taps apart by view id.
        holder.addOnClickListener(R.id.tv_minus)
        holder.addOnClickListener(R.id.tv_add)
        holder.addOnClickListener(R.id.tv_number)
        holder.addOnClickListener(R.id.layout_wlld)
        holder.addOnClickListener(R.id.layout_send)
        holder.addOnClickListener(R.id.tv_select_gift)
        // Sets the gift description for every type; the type 4 branch below may replace it.
        holder.setText(R.id.tv_send_desc,item.sendIntro)
        // Types other than 1 to 4
        // leave both ivActType and tv_select_gift untouched.
        when(item.type){
            // Types 1 and 3 take the same path: they hide both the badge and the gift picker.
            1 ->{
                ivActType.visibility = View.GONE
                view.visibility = View.GONE
            }
            // Type 2 shows the ic_act_tj badge and labels tv_send_type with background_label_7;
            // the gift picker stays hidden.
            2 ->{
                ivActType.visibility = View.VISIBLE
                ivActType.setImageResource(R.drawable.ic_act_tj)
                holder.setText(R.id.tv_send_type,"特价")
                holder.setBackgroundRes(R.id.tv_send_type,R.drawable.background_label_7)
                view.visibility = View.GONE
            }
            3 ->{
                ivActType.visibility = View.GONE
                view.visibility = View.GONE
            }
            // Type 4 is the only case that shows tv_select_gift. With gifts equal to 1 the
            // description stays sendIntro; any other value shows the fixed text for declining the
            // gift.
            4 ->{
                ivActType.visibility = View.VISIBLE
                ivActType.setImageResource(R.drawable.ic_act_mz)
                holder.setText(R.id.tv_send_type,"买赠")
                holder.setBackgroundRes(R.id.tv_send_type,R.drawable.background_label_8)
                view.visibility = View.VISIBLE
                holder.setText(R.id.tv_send_desc,if (item.gifts == 1) item.sendIntro else "不参与优惠活动，不要赠品")
            }
        }

        // The label is reset to hidden first so that a recycled holder does not keep a previous
        // item's tag.
        ivGoodImg.setLabelVisual(false)
        if (!TextUtils.isEmpty(item.tag)) {
            ivGoodImg.setLabelVisual(true)
            ivGoodImg.setLabelText(item.tag)
        }
        // In this holder setGone(id, false) means GONE and setVisible(id, false) means INVISIBLE,
        // so the status icon keeps its space. In read-only mode the count reads x plus
        // itemQuantity, e.g. itemQuantity 3 shows x3.
        if (tag == "2") {
            holder.setVisible(R.id.iv_status, false)
            holder.setGone(R.id.t1, false)
            holder.setGone(R.id.tv_current_price, false)
            holder.setGone(R.id.layout_function, false)
            holder.setGone(R.id.tv_packed_number, true)
            holder.setText(R.id.tv_packed_number, "x" + item.itemQuantity)
            holder.setGone(R.id.view_line, false)
        } else {
            holder.setVisible(R.id.iv_status, true)
            holder.setGone(R.id.t1, true)
            holder.setGone(R.id.tv_current_price, true)
            holder.setGone(R.id.layout_function, true)
            holder.setGone(R.id.tv_packed_number, false)
            holder.setGone(R.id.view_line, true)
        }

        // iv_zxpz shows only when isFunds equals the string "1".
        holder.setGone(R.id.iv_coupon, item.couponFlag)
        holder.setGone(R.id.iv_zxpz, item.isFunds == "1")

        // layout_send shows only for type 4 with gifts 1, so a type 4 item that declined the gift
        // hides the gift row even though tv_select_gift stays visible.
        holder.setGone(R.id.layout_send,item.type == 4 && item.gifts == 1)
        // The description block needs both a non-empty sendIntro and a positive for_id; a for_id
        // of 0 or below hides it.
        if (TextUtils.isEmpty(item.sendIntro) || item.for_id <= 0){
            holder.setGone(R.id.layout_send_desc,false)
        }else{
            holder.setGone(R.id.layout_send_desc,true)
        }
        // The gift product texts and image are bound even when layout_send is hidden.
        holder.setText(R.id.tv_send_name,item.sendGoodsName)
        holder.setText(R.id.tv_send_specification,item.sendGoodsUnit)
        holder.setText(R.id.tv_send_number,"x"+item.sendGoodsQuantity)
        val imageView = holder.getView<ImageView>(R.id.iv_send_pic)   //图标
        if (TextUtils.isEmpty(item.sendGoodsImage)) {
            Glide.with(mContext).load(R.drawable.ic_no_goods).into(imageView)
        } else {
            Glide.with(mContext).load(item.sendGoodsImage).centerCrop().into(imageView)
        }
        if (TextUtils.isEmpty(item.mall_desc)) {
            holder.setGone(R.id.layout_mall,false)
        } else {
           holder.setGone(R.id.layout_mall,true)
            holder.setText(R.id.tv_mall_desc, item.mall_desc)
        }
        // Runs after the tag branch, so the last row never shows view_line; e.g. with 3 rows, the
        // row at position 2 hides it.
        if (holder.layoutPosition == itemCount - 1) {
            holder.setGone(R.id.view_line, false)
        }
        // The bag, bargain and integral blocks each show only when their text is neither null nor
        // empty.
        if (TextUtils.isEmpty(item.bag_info_desc)) {
            holder.setGone(R.id.layout_wlld_desc,false)
        } else {
            holder.setGone(R.id.layout_wlld_desc,true)
            holder.setText(R.id.tv_wuld_desc, item.bag_info_desc)
        }
        if (TextUtils.isEmpty(item.bargain_desc)) {
            holder.setGone(R.id.layout_yj_desc,false)
        } else {
            holder.setGone(R.id.layout_yj_desc,true)
            holder.setText(R.id.tv_yj_desc,item.bargain_desc)
        }
        if (TextUtils.isEmpty(item.integral_desc)){
            holder.setGone(R.id.layout_jf_desc,false)
        }else{
            holder.setGone(R.id.layout_jf_desc,true)
            holder.setText(R.id.tv_jf_desc,item.integral_desc)
        }

        // An empty bag_general_name hides the whole bag row, including layout_wlld, which was
        // registered as clickable above. Otherwise its name, norms, x plus bag_quantity, and image
        // are bound.
        if (item.bag_general_name.isEmpty()) {
            holder.setGone(R.id.layout_wlld, false)
        } else {
            holder.setGone(R.id.layout_wlld, true)
            holder.setText(R.id.tv_wlld_name, item.bag_general_name)
            holder.setText(R.id.tv_wlld_specification, item.bag_norms)
            holder.setText(R.id.tv_wlld_number, "x" + item.bag_quantity)
            val imageView = holder.getView<ImageView>(R.id.iv_wlld_pic)   //图标
            if (TextUtils.isEmpty(item.bag_image)) {
                Glide.with(mContext).load(R.drawable.ic_no_goods).into(imageView)
            } else {
                Glide.with(mContext).load(item.bag_image).centerCrop().into(imageView)
            }
        }
    }

}
