/*
 * Binds one product row of a BaseQuickAdapter list from a ShopDetailEntity. convert runs for each
 * bound row and writes every field straight onto the recycled holder, so each visibility toggle
 * sets both states to clear what the previous item left. Prices are masked unless
 * LoginHelper.isLogin() is true. Badges, reminders and discount texts are shown or hidden by empty
 * checks and by comparisons with the string "0" on the entity.
 */
package com.jm.ec.ui.home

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
import com.lid.lib.LabelImageView

class HomeDetailListAdapter(layoutResId: Int) : BaseQuickAdapter<ShopDetailEntity, BaseViewHolder>(
    layoutResId
) {
    override fun convert(holder: BaseViewHolder, item: ShopDetailEntity) {

        val ivPic = holder.getView<LabelImageView>(R.id.iv_pic)
        val ivActType = holder.getView<ImageView>(R.id.iv_act_type)

        // An empty image_list shows the ic_no_goods placeholder instead of indexing into the list.
        if (item.image_list.size == 0) {
            Glide.with(mContext).load(R.drawable.ic_no_goods).into(ivPic)
        } else {
            Glide.with(mContext).load(item.image_list[0]).into(ivPic)
        }
        holder.setText(R.id.tv_name, item.general_name)

        holder.setText(R.id.tv_specification, item.norms)

        holder.setText(R.id.tv_maker, item.produce_unit)

        // Registers iv_add_shop as a child click, which is delivered to whatever child click
        // listener the adapter's owner sets.
        holder.addOnClickListener(R.id.iv_add_shop)
        if (LoginHelper.isLogin()) {
            holder.setText(R.id.tv_current_price, item.price)
            holder.getView<TextView>(R.id.tv_current_price).setDINTypeface()
        } else {
            holder.setText(R.id.tv_current_price, "***")
        }

        // Concatenates the raw strings with no formatting, so margin "20" and retail_price "30"
        // give "毛利率20  零售价￥30".
        holder.setText(R.id.tv_maoli, "毛利率" + item.margin + "  零售价￥" + item.retail_price)




        if (TextUtils.isEmpty(item.del_price)) {
            holder.setVisible(R.id.tv_original_price, false)
        } else {
            holder.setVisible(R.id.tv_original_price, true)
            holder.setText(R.id.tv_original_price, "¥" + item.del_price)
            val tvOriginal =
                holder.getView(R.id.tv_original_price) as TextView
            tvOriginal.paint.flags =
                Paint.STRIKE_THRU_TEXT_FLAG //中划线
        }

        holder.setText(R.id.tv_time, "优于" + item.last_date)

        // setGone's boolean means visible, so the added count shows only when already is not "0"
        // and LoginHelper.isQFKX() is true.
        holder.setGone(
            R.id.layout_add_number,
            item.already != "0" && LoginHelper.isQFKX()
        )
        holder.setText(R.id.tv_add_number, item.already)

        // A for_type outside 1 to 4 matches no branch and leaves iv_act_type as the recycled view
        // last set it.
        when (item.for_type) {
            1 -> {
                ivActType.visibility = View.GONE
            }
            2 -> {
                ivActType.visibility = View.VISIBLE
                ivActType.setImageResource(R.drawable.ic_act_tj)
            }
            3 -> {
                ivActType.visibility = View.GONE
            }
            4 -> {
                ivActType.visibility = View.VISIBLE
                ivActType.setImageResource(R.drawable.ic_act_mz)
            }
        }

        ivPic.setLabelVisual(
            false
        )

        if (TextUtils.isEmpty(item.for_intro)) {
            holder.getView<TextView>(R.id.tv_activity_desc).visibility = View.GONE
        } else {
            holder.getView<TextView>(R.id.tv_activity_desc).visibility = View.VISIBLE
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


        // 库存提醒
        if (item.stock == "0") {
            holder.setGone(R.id.rl_sale_buhuo_remind, true)
        } else {
            holder.setGone(R.id.rl_sale_buhuo_remind, false)
        }

        // 销售范围提醒
        if (item.erp == "0") {
            // This check runs after the stock check, so erp "0" wins: the range reminder shows and
            // the restock reminder is hidden even when stock is also "0".
            holder.setGone(R.id.rl_sale_range_remind, true)
            holder.setGone(R.id.rl_sale_buhuo_remind, false)
        } else {
            holder.setGone(R.id.rl_sale_range_remind, false)
        }

        // discount_price takes precedence over coupon, so discount_price "9.5" with coupon "8"
        // shows "折后价:¥9.5". The coupon text appears only when discount_price is empty, and the
        // label hides when both are empty.
        if (TextUtils.isEmpty(item.discount_price)) {
            if (TextUtils.isEmpty(item.coupon)) {
                holder.setGone(R.id.tv_discount_desc, false)
            } else {
                holder.setGone(R.id.tv_discount_desc, true)
                holder.setText(R.id.tv_discount_desc, "券后价:¥" + item.coupon)
            }
        } else {
            holder.setGone(R.id.tv_discount_desc, true)
            holder.setText(R.id.tv_discount_desc, "折后价:¥" + item.discount_price)
        }
    }

}
