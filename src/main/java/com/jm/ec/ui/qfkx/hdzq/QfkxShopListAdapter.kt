/*
 * Fills one product row of the activity-zone list from a ShopDetailEntity: picture, names, prices,
 * activity icon, tags and remind banners. Each visibility choice comes from string or integer
 * fields of the item, and a later check can override an earlier one, so the order of the stock and
 * sale-permission steps matters. Taps on the add button are reported through the adapter's
 * child-click mechanism rather than handled here.
 */
package com.jm.ec.ui.qfkx.hdzq

import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.core.helper.LoginHelper
import com.jm.core.utils.ext.setDINTypeface
import com.jm.ec.R
import com.jm.ec.ui.home.ShopDetailEntity
import com.lid.lib.LabelImageView

class QfkxShopListAdapter(layoutResId: Int) :
    BaseQuickAdapter<ShopDetailEntity, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: ShopDetailEntity) {

        val imageView = holder.getView<LabelImageView>(R.id.iv_pic)

        /**
         * 活动类型（1=无活动，2=特价品，3=赠品，4=买赠）
         */

        val activity_type = holder.getView<ImageView>(R.id.iv_act_type)

        when (item.image_list.size) {
            // An empty image list shows the built-in no-goods drawable; otherwise only the first
            // picture URL is loaded.
            0 -> Glide.with(mContext).load(R.drawable.ic_no_goods).into(imageView)
            else -> Glide.with(mContext).load(item.image_list[0]).into(imageView)
        }

        holder.setText(R.id.tv_name, item.general_name)
        holder.setText(R.id.tv_specification, item.norms)
        holder.setText(R.id.tv_maker, item.produce_unit)



        // Registers iv_add_shop so taps reach the adapter's item-child click listener, which is
        // set outside this method.
        holder.addOnClickListener(R.id.iv_add_shop)

        holder.setText(R.id.tv_current_price, item.price)

        holder.getView<TextView>(R.id.tv_current_price).setDINTypeface()
        // Concatenates the raw strings, so margin 30% and retail price 12.5 give 毛利率30%  零售价￥12.5.
        holder.setText(R.id.tv_maoli, "毛利率" + item.margin + "  零售价￥" + item.retail_price)

        // The struck-through original price appears only when del_price is non-empty, prefixed
        // with ¥.
        if (TextUtils.isEmpty(item.del_price)) {
            holder.setVisible(R.id.tv_original_price, false)
        } else {
            holder.setVisible(R.id.tv_original_price, true)
            holder.setText(R.id.tv_original_price, "¥" + item.del_price)
            holder.getView<TextView>(R.id.tv_original_price).paint
                .flags = Paint.STRIKE_THRU_TEXT_FLAG
        }

        holder.setText(R.id.tv_time, "优于" + item.last_date)

        // Types 2 and 4 show an activity icon, 1 and 3 hide it, and any other value leaves the
        // icon's visibility as it was.
        when (item.for_type) {
            1 -> {
                activity_type.visibility = View.GONE
            }
            2 -> {
                activity_type.visibility = View.VISIBLE
                activity_type.setImageResource(R.drawable.ic_act_tj)
            }
            3 -> {
                activity_type.visibility = View.GONE
            }
            4 -> {
                activity_type.visibility = View.VISIBLE
                activity_type.setImageResource(R.drawable.ic_act_mz)
            }
        }


        imageView.setLabelVisual(false)
        if (TextUtils.isEmpty(item.for_intro)) {
            holder.getView<TextView>(R.id.tv_activity_desc).visibility = View.GONE
        } else {
            holder.getView<TextView>(R.id.tv_activity_desc).visibility = View.GONE
            holder.setText(R.id.tv_activity_desc, item.for_intro)
        }


        if (TextUtils.isEmpty(item.mall_tag)) {
            holder.setGone(R.id.iv_baoyou_tag, false)
        } else {
            holder.setGone(R.id.iv_baoyou_tag, true)

        }

        if (TextUtils.isEmpty(item.mall_desc)) {
            holder.setGone(R.id.tv_mall_desc, false)
        } else {
            holder.setGone(R.id.tv_mall_desc, true)
            holder.setText(R.id.tv_mall_desc, item.mall_desc)
        }



        /**
         * 0 表示无货 1有货
         */
        if (item.stock == "0") {
            // A stock value of exactly "0" shows the restock remind banner; any other string,
            // including an empty one, hides it.
            holder.setGone(R.id.rl_sale_buhuo_remind, true)
        } else {
            holder.setGone(R.id.rl_sale_buhuo_remind, false)
        }

        /**
         * 1:允许销售
         * 0:禁止销售
         */
        if (item.erp == "0") {
            holder.setGone(R.id.rl_sale_range_remind, true)
            // When sale is forbidden the restock banner is hidden again even if stock is "0", so
            // only the sale-range banner shows; this must stay after the stock check.
            holder.setGone(R.id.rl_sale_buhuo_remind, false)
        } else {
            holder.setGone(R.id.rl_sale_range_remind, false)
        }

        if (TextUtils.isEmpty(item.discount_price)) {
            if (TextUtils.isEmpty(item.coupon)) {
                holder.setGone(R.id.tv_discount_desc, false)
            } else {
                holder.setGone(R.id.tv_discount_desc, false)
                holder.setText(R.id.tv_discount_desc, "券后价:¥" + item.coupon)
            }
        } else {
            holder.setGone(R.id.tv_discount_desc, false)
            holder.setText(R.id.tv_discount_desc, "折后价:¥" + item.discount_price)
        }

        // The added-count badge shows only when already is not "0" and LoginHelper.isQFKX()
        // returns true; its text is set either way.
        holder.setGone(R.id.layout_add_number, item.already != "0" && LoginHelper.isQFKX())
        holder.setText(R.id.tv_add_number, item.already)

    }

}
