/*
 * Binds one ShopDetailEntity into a grid cell showing its picture, names, prices, badges and
 * reminder rows. Rows are recycled, so most checks set a view's visibility both ways to clear what
 * the previous item left. Where two checks touch the same view, the later one wins, as the erp
 * check does over the stock check. The only child click it registers is the add button, and
 * ControllerListAdapter relays that click.
 */
package com.jm.ec.ui.home.salecontroller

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

class ControllerChildListAdapter(
        layoutResId: Int ,
        data: java.util.ArrayList<ShopDetailEntity>
) : BaseQuickAdapter<ShopDetailEntity, BaseViewHolder>(layoutResId , data) {

    override fun convert(helper: BaseViewHolder , item: ShopDetailEntity) {
        val ivPic = helper.getView<LabelImageView>(R.id.iv_pic)
        val ivRecommend = helper.getView<ImageView>(R.id.iv_act_type)
        // An empty image list loads the bundled placeholder; otherwise only the first image is
        // shown.
        if (item.image_list.size == 0) {
            Glide.with(mContext)
                    .load(R.drawable.ic_no_goods)
                    .into(ivPic)
        } else {
            Glide.with(mContext)
                    .load(item.image_list[0])
                    .into(ivPic)
        }
        helper.setText(R.id.tv_name , item.general_name)
        helper.setText(R.id.tv_specification , item.norms)
        helper.setText(R.id.tv_maker , item.produce_unit)
        // Margin and retail price share one line; with retail_price "12.5" the price part formats
        // to "￥12.5".
        helper.setText(R.id.tv_maoli , "毛利率" + item.margin + "  零售价" + String.format("￥%s" , item.retail_price))
        // Delivered to the onItemChildClickListener that ControllerListAdapter assigns to this
        // adapter.
        helper.addOnClickListener(R.id.iv_add_shop)

        // Logged-out users see "***" instead of the price, and the DIN typeface is applied only to
        // a real price.
        if (LoginHelper.isLogin()) {
            helper.setText(R.id.tv_current_price , item.price)
            val tvCurrenPrice = helper.getView<TextView>(R.id.tv_current_price)
            tvCurrenPrice.setDINTypeface()
        } else {
            helper.setText(R.id.tv_current_price , "***")
        }
        // setVisible(false) makes the view INVISIBLE, so it keeps its space; assigning paint.flags
        // replaces all other paint flags with strike-through.
        if (TextUtils.isEmpty(item.del_price)) {
            helper.setVisible(R.id.tv_original_price , false)
        } else {
            helper.setVisible(R.id.tv_original_price , true)
            helper.setText(R.id.tv_original_price , "¥" + item.del_price)
            helper.getView<TextView>(R.id.tv_original_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        }

        helper.setText(R.id.tv_time , "优于${item.last_date}")

        // activity type badge in the corner of the picture
        when (item.for_type) {
            1 -> ivRecommend.visibility = View.GONE
            2 -> {
                ivRecommend.visibility = View.VISIBLE
                ivRecommend.setImageResource(R.drawable.ic_act_tj)
            }
            3 -> ivRecommend.visibility = View.GONE
            4 -> {
                ivRecommend.visibility = View.VISIBLE
                ivRecommend.setImageResource(R.drawable.ic_act_mz)
            }
        }
        // The label on the picture is hidden for every item.
        ivPic.setLabelVisual(false)

        if (TextUtils.isEmpty(item.for_intro)) {
            helper.getView<TextView>(R.id.tv_activity_desc).visibility = View.GONE
        } else {
            helper.getView<TextView>(R.id.tv_activity_desc).visibility = View.GONE
            helper.setText(R.id.tv_activity_desc , item.for_intro)
        }
        //包邮标签
        if (TextUtils.isEmpty(item.mall_tag)) {
            // In this helper, setGone(id, true) makes the view VISIBLE and false makes it GONE.
            helper.setGone(R.id.iv_baoyou_tag , false)
        } else {
            helper.setGone(R.id.iv_baoyou_tag , true)
        }
        if (TextUtils.isEmpty(item.mall_desc)) {
            helper.setGone(R.id.tv_mall_desc , false)
        } else {
            helper.setGone(R.id.tv_mall_desc , true)
            helper.setText(R.id.tv_mall_desc , item.mall_desc)
        }
        // Stock of exactly "0" shows the restock reminder.
        if (item.stock == "0") {
            helper.setGone(R.id.rl_sale_buhuo_remind , true)
        } else {
            helper.setGone(R.id.rl_sale_buhuo_remind , false)
        }
        // Runs after the stock check, so an erp of "0" shows the range reminder and hides the
        // restock reminder even when stock is "0".
        if (item.erp == "0") {
            helper.setGone(R.id.rl_sale_range_remind , true)
            helper.setGone(R.id.rl_sale_buhuo_remind , false)
        } else {
            helper.setGone(R.id.rl_sale_range_remind , false)
        }
        // A discount price takes priority over a coupon: with discount "9.9" and coupon "8" the
        // text is "折后价:¥9.9".
        if (TextUtils.isEmpty(item.discount_price)) {
            //券后
            if (TextUtils.isEmpty(item.coupon)) {
                helper.setGone(R.id.tv_discount_desc , false)
            } else {
                helper.setGone(R.id.tv_discount_desc , true)
                helper.setText(R.id.tv_discount_desc , "券后价:¥" + item.coupon)
            }
        } else {
            helper.setGone(R.id.tv_discount_desc , true)
            helper.setText(R.id.tv_discount_desc , "折后价:¥" + item.discount_price)
        }
        // The added-count row shows only when already is not "0" and LoginHelper.isQFKX() is true;
        // its text is set in both cases.
        var isVisible = false
        if (item.already != "0" && LoginHelper.isQFKX()) {
            isVisible = true
        }
        helper.setGone(R.id.layout_add_number , isVisible)
        helper.setText(R.id.tv_add_number , item.already)
    }
}
