/*
 * Binds each coupon row of a cart's coupon list. A row shows the amount or discount, the use
 * threshold, tips, the validity dates and a selection mark. It can also show a hint to add more
 * goods and a horizontal nested list of the goods the coupon covers. Selection is only read from
 * item.checked here and is never changed by this adapter.
 */
package com.jm.ec.ui.car.multiple

import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.core.utils.ext.setDINTypeface
import com.jm.ec.R

class MulPurchaseRedPackageAdapter(layoutResId: Int):BaseQuickAdapter<MultipleCarEntity.CouponArrayEntity.CouponEntity,BaseViewHolder>(layoutResId){
    override fun convert(
        holder: BaseViewHolder,
        item: MultipleCarEntity.CouponArrayEntity.CouponEntity
    ) {
        holder.getView<TextView>(R.id.tv_red_package_price).setDINTypeface()
        holder.setText(R.id.tv_red_package_price, item.reduce_money)
        // Type 1 shows the t1 view beside reduce_money. Any other type hides t1 and overwrites the
        // amount with the discount followed by 折, so a discount of 9.5 shows 9.5折.
        if (item.coupon_type == 1) {
            holder.setGone(R.id.t1, true)
        } else {
            holder.setGone(R.id.t1, false)
            holder.setText(R.id.tv_red_package_price, item.discount + "折")
        }
        // This is an exact string match: only "0.00" counts as having no threshold, while "100.00"
        // gives 满100.00元可用.
        if (item.full_amount == "0.00") {
            holder.setText(R.id.tv_red_package_use_condition, "无门槛使用")
        } else {
            holder.setText(R.id.tv_red_package_use_condition, "满${item.full_amount}元可用")
        }
        holder.setText(R.id.tv_red_package_use_name, item.tips)
        holder.setText(R.id.tv_red_package_use_introduce, item.expect)
        // start_time and end_time are multiplied by 1000 before formatting, so they are read as
        // seconds. For example, 86400 becomes 86400000 ms, one day after the epoch.
        holder.setText(
            R.id.tv_red_package_use_date,
            TimeUtils.millis2String(
                item.start_time * 1000,
                "yyyy-MM-dd"
            ) + " - " + TimeUtils.millis2String(
                item.end_time * 1000,
                "yyyy-MM-dd"
            )
        )
        // The used-stamp view is hidden for every row.
        holder.setGone(R.id.iv_is_used, false)
        if (item.checked) {
            holder.setImageResource(R.id.img_select_status, R.drawable.ic_coupon_select_yes)
        } else {
            holder.setImageResource(R.id.img_select_status, R.drawable.ic_coupon_select_no)
        }
        //子条目
        val recyclerChild = holder.getView<RecyclerView>(R.id.recycler_child)
        // The lazy delegate is a local, so each bind builds a fresh child adapter over this
        // coupon's goodsInfo the first time it is read below.
        val childAdapter by lazy {
            MulCouponGoodsAdapter(R.layout.item_coupon_goods_list, item.goodsInfo)
        }
        recyclerChild?.layoutManager = LinearLayoutManager(
            mContext,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        recyclerChild?.adapter = childAdapter
        childAdapter.bindToRecyclerView(recyclerChild)

        // is_used 0 shows the shortfall hint built from diff, and any other value hides it.
        if (item.is_used == 0) {
            holder.setGone(R.id.tv_red_package_go, true)
            holder.setText(R.id.tv_red_package_go, "还差${item.diff}元可用" + "  去凑单 >")
        } else {
            holder.setGone(R.id.tv_red_package_go, false)
        }
        // The no-goods notice is visible exactly when goodsInfo has no entries.
        holder.setGone(R.id.tv_no_goods, item.goodsInfo.isEmpty())
    }
}
