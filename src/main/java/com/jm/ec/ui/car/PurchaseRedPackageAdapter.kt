/*
 * Binds one discount coupon into a row: its amount or discount, use threshold, validity dates,
 * checked icon and a horizontal list of the coupon's goods. coupon_type 1 shows reduce_money
 * together with the t1 view; other types show discount with the 折 suffix. Each bind builds a new
 * CouponGoodsAdapter for the nested RecyclerView. A shortfall hint appears only when is_used is 0.
 */
package com.jm.ec.ui.car

import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.core.utils.ext.setDINTypeface
import com.jm.ec.R

class PurchaseRedPackageAdapter(layoutResId: Int) : BaseQuickAdapter<PurchaseCarDiscountEntity.Coupon, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: PurchaseCarDiscountEntity.Coupon) {
        val tvPrice = holder.getView<TextView>(R.id.tv_red_package_price)
        tvPrice.setDINTypeface()
        holder.setText(R.id.tv_red_package_price, item.reduce_money)

        // Other coupon types overwrite the same TextView; e.g. discount "8.5" is shown as 8.5折.
        if (item.coupon_type == 1) {
            holder.setGone(R.id.t1, true)
        } else {
            holder.setGone(R.id.t1, false)
            holder.setText(R.id.tv_red_package_price, item.discount + "折")
        }

        // Only the exact string "0.00" counts as no threshold. Otherwise, e.g., full_amount
        // "100.00" is placed inside the 满…元可用 text.
        if (item.full_amount == "0.00") {
            holder.setText(R.id.tv_red_package_use_condition, "无门槛使用")
        } else {
            holder.setText(R.id.tv_red_package_use_condition, "满" + item.full_amount + "元可用")
        }

        holder.setText(R.id.tv_red_package_use_name, item.tips)
        holder.setText(R.id.tv_red_package_use_introduce, item.expect)
        // start_time and end_time are treated as seconds and multiplied by 1000 for TimeUtils,
        // which takes milliseconds; e.g. 86400 becomes 86400000 ms, one day after the epoch.
        holder.setText(R.id.tv_red_package_use_date, TimeUtils.millis2String(item.start_time * 1000, "yyyy-MM-dd") + " - " + TimeUtils.millis2String(item.end_time * 1000, "yyyy-MM-dd"))
        // iv_is_used is hidden on every bind whatever is_used holds.
        holder.setGone(R.id.iv_is_used, false)
        if (item.checked) {
            holder.setImageResource(R.id.img_select_status, R.drawable.ic_coupon_select_yes)
        } else {
            holder.setImageResource(R.id.img_select_status, R.drawable.ic_coupon_select_no)
        }
        val recyclerView = holder.getView<RecyclerView>(R.id.recycler_child)
        // 商品列表
        val childAdapter by lazy { CouponGoodsAdapter(com.jm.ec.R.layout.item_coupon_goods_list,item.goodsInfo) }
        recyclerView?.layoutManager = LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false)
        recyclerView?.adapter = childAdapter
        childAdapter.bindToRecyclerView(recyclerView)
        // With is_used 0 the hint includes diff, e.g. diff "20" gives 还差20元可用; any other value
        // hides it.
        if (item.is_used == 0) {
            holder.setGone(R.id.tv_red_package_go,true)
            holder.setText(R.id.tv_red_package_go,"还差"+item.diff+"元可用  去凑单 >")
        } else {
            holder.setGone(R.id.tv_red_package_go,false)
        }
        // tv_no_goods shows only when goodsInfo is empty.
        holder.setGone(R.id.tv_no_goods,item.goodsInfo.isEmpty())
    }
}
