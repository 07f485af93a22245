/*
 * Binds one product record to a grid cell: its image, name, spec, maker, a price that is masked
 * unless logged in, and several banners. Each part is driven by fields of ShopDetailEntity, chosen
 * through empty-string checks or "0" string comparisons. The adapter only fills views and
 * registers the add-to-cart button as a child click. The caller handles that click through
 * BaseQuickAdapter's item-child listener.
 */
package com.jm.ec.ui.home.salecontroller

import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.core.helper.LoginHelper
import com.jm.core.utils.ext.setDINTypeface
import com.jm.ec.R
import com.jm.ec.ui.home.ShopDetailEntity
import com.lid.lib.LabelImageView

class NewControllerChildListAdapter(
    // 布局文件
    @LayoutRes layoutResId: Int,
    data: ArrayList<ShopDetailEntity>
) :
    BaseQuickAdapter<ShopDetailEntity, BaseViewHolder>(layoutResId, data) {

    /**
     * Sets the visibility of every optional view in both directions, because holders are reused
     * and would otherwise keep the previous product's state.
     */
    override fun convert(holder: BaseViewHolder, item: ShopDetailEntity) {
        val ivPic = holder.getView<LabelImageView>(R.id.iv_pic)
        val ivLabel = holder.getView<ImageView>(R.id.iv_act_type)


        // An empty image list shows the bundled no-goods drawable. Otherwise only the first image
        // is loaded.
        if (item.image_list.size == 0) {
            Glide.with(mContext)
                .load(R.drawable.ic_no_goods)
                .into(
                    ivPic
                )
        } else {
            Glide.with(mContext)
                .load(item.image_list[0])
                .into(
                    ivPic
                )
        }
        holder.setText(R.id.tv_name, item.general_name)
        holder.setText(R.id.tv_specification, item.norms)//规格
        holder.setText(R.id.tv_maker, item.produce_unit)
        holder.addOnClickListener(R.id.iv_add_shop)
        // The real price and the DIN typeface are applied only for a logged-in user. Otherwise the
        // price text is replaced by asterisks.
        if (LoginHelper.isLogin()) {
            holder.setText(R.id.tv_current_price, item.price)//当前售价
            var tv = holder.getView<TextView>(R.id.tv_current_price)
            tv.setDINTypeface()
        } else {
            holder.setText(R.id.tv_current_price, "***")
        }
        // setVisible hides with INVISIBLE, so the original-price slot keeps its space. The setGone
        // calls below collapse their views instead.
        if (android.text.TextUtils.isEmpty(item.del_price)) {
            holder.setVisible(R.id.tv_original_price, false)
        } else {
            //原价
            holder.setVisible(R.id.tv_original_price, true)
            holder.setText(R.id.tv_original_price, "¥" + item.del_price)
            //添加删除线
            holder.getView<TextView>(R.id.tv_original_price).getPaint().flags =
                Paint.STRIKE_THRU_TEXT_FLAG
        }
        // last_date is shown after a fixed prefix even when it is empty.
        holder.setText(R.id.tv_time, "优于${item.last_date}")
        //按活动类型显示标签
        when (item.for_type) {
            //1单品促销2条件促销
            1 -> ivLabel.visibility = View.GONE
            // Only for_type 2 and 4 show a badge image. A for_type outside 1..4 leaves the badge's
            // visibility and image as they were.
            2 -> {
                ivLabel.visibility = View.VISIBLE
                ivLabel.setImageResource(R.drawable.ic_act_tj)
            }
            //组合
            3 -> ivLabel.visibility = View.GONE
            //满赠
            4 -> {
                ivLabel.visibility = View.VISIBLE
                ivLabel.setImageResource(R.drawable.ic_act_mz)
            }
        }

        // Turns off the label overlay that LabelImageView draws on the product picture.
        ivPic.setLabelVisual(false)


        if (TextUtils.isEmpty(item.for_intro)) {
            holder.getView<TextView>(R.id.tv_activity_desc).visibility = View.GONE
        } else {
            holder.getView<TextView>(R.id.tv_activity_desc).visibility = View.VISIBLE
            holder.setText(R.id.tv_activity_desc, item.for_intro)
        }


        // setGone(id, true) means visible here. A non-empty mall_tag shows the free-shipping icon.
        if (android.text.TextUtils.isEmpty(item.mall_tag)) {
            holder.setGone(R.id.iv_baoyou_tag, false)
        } else {
            //只有全场包邮才有包邮标识
            holder.setGone(R.id.iv_baoyou_tag, true)
        }
        if (android.text.TextUtils.isEmpty(item.mall_desc)) {
            holder.setGone(R.id.tv_mall_desc, false)
        } else {
            //只有全场包邮才有包邮标识
            holder.setGone(R.id.tv_mall_desc, true)
            holder.setText(R.id.tv_mall_desc, item.mall_desc)
        }


        // stock and erp are compared as strings, so only the exact text "0" counts.
        if (item.stock == "0") {
            //库存不足
            holder.setGone(R.id.rl_sale_buhuo_remind, true)
        } else {
            holder.setGone(R.id.rl_sale_buhuo_remind, false)
        }
        // This runs after the stock check, so the scope reminder wins. For example, with stock "0"
        // and erp "0", the stock reminder is hidden again and only the scope reminder shows.
        if (item.erp == "0") {
            //经营范围
            holder.setGone(R.id.rl_sale_range_remind, true)
            holder.setGone(R.id.rl_sale_buhuo_remind, false)
        } else {
            holder.setGone(R.id.rl_sale_range_remind, false)
        }

        //最后来处理特殊价格
        if (TextUtils.isEmpty(item.discount_price)) {
            ///item 不存在discount_price
            if (TextUtils.isEmpty(item.coupon)) {
                // With no discount and no coupon, the special-price line collapses. A
                // discount_price of "9.9" would show "折后价:¥9.9" even if a coupon is also present.
                holder.setGone(R.id.tv_discount_desc, false)

            } else {
                holder.setGone(R.id.tv_discount_desc, true)
                holder.setText(R.id.tv_discount_desc, "券后价:¥" + item.coupon)
            }
        } else {
            //其次
            holder.setGone(R.id.tv_discount_desc, true)
            holder.setText(R.id.tv_discount_desc, "折后价:¥" + item.discount_price)
        }

        // The added-count badge appears only when already is not "0" and isQFKX() holds. Its text
        // is set either way.
        holder.setGone(R.id.layout_add_number, item.already != "0" && LoginHelper.isQFKX())
        holder.setText(R.id.tv_add_number, item.already)

    }


}
