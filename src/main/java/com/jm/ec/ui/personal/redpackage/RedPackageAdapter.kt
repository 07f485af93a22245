/*
 * Binds each coupon record to one list row: the price text, the usage threshold, the tips and the
 * date range, then styles the action button and the corner image by the adapter's type. One type
 * applies to the whole adapter, so each tab builds its own adapter with the matching code.
 */
package com.jm.ec.ui.personal.redpackage

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.core.utils.ext.setDINTypeface
import com.jm.ec.R

/**
 * type picks the row style for every item; codes other than "1", "2" or "3" fall to the else
 * branch.
 */
class RedPackageAdapter(
    layoutResId: Int,
    var type: String = "1"          //1：未使用 2：已使用 3：已过期
) : BaseQuickAdapter<PackageInfoEntity, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: PackageInfoEntity) {

        // The typeface is set on every bind because holders are recycled between rows.
        holder.getView<TextView>(R.id.tv_red_package_price).setDINTypeface()
        // The amount is written first; for coupon_type other than 1 the next branch overwrites it
        // with the discount text.
        holder.setText(R.id.tv_red_package_price, item.reduce_money)

        // setGone receives true for coupon_type 1 and false otherwise, so view t1 is toggled by
        // coupon type.
        if (item.coupon_type == 1) {
            holder.setGone(R.id.t1, true)
        } else {
            holder.setGone(R.id.t1, false)
            // The discount string gets the suffix appended, so "8.5" shows as "8.5折".
            holder.setText(R.id.tv_red_package_price, item.discount + "折")
        }

        // This is an exact string match, so only "0.00" counts as no threshold; "0" or "0.0" would
        // take the else branch.
        if (item.full_amount == "0.00") {
            holder.setText(R.id.tv_red_package_use_condition, "无门槛使用")
        } else {
            // For example, full_amount "50.00" shows as "满50.00元可用".
            holder.setText(R.id.tv_red_package_use_condition, "满${item.full_amount}元可用")
        }

        holder.setText(R.id.tv_red_package_use_introduce, item.tips)
        // Dates are joined as given, such as "2020-01-01 - 2020-02-01", with no reformatting.
        holder.setText(R.id.tv_red_package_use_date, item.start_date + " - " + item.end_date)


        // The when block styles the button and the corner image; each listed code sets the same
        // views so that recycled rows carry no leftover state.
        when (type) {
            "1" -> {
                //未使用
                holder.setText(R.id.tv_red_package_go, "立即使用")
                holder.setBackgroundRes(R.id.tv_red_package_go, R.drawable.background_home_list_common)
                holder.setGone(R.id.iv_type, false)
                // Only type "1" registers a click on the button, so rows in the other tabs do not
                // report button clicks to the adapter's child listener.
                holder.addOnClickListener(R.id.tv_red_package_go)
            }
            "2" -> {
                holder.setText(R.id.tv_red_package_go, "已使用")
                holder.setBackgroundRes(R.id.tv_red_package_go, R.drawable.background_solid_ccc_corners_10)
                holder.setGone(R.id.iv_type, true)
                // Types "2" and "3" set the corner image, and only the image resource differs
                // between them.
                holder.setImageResource(R.id.iv_type, R.drawable.ic_package_used)
            }
            "3" -> {
                holder.setText(R.id.tv_red_package_go, "已过期")
                holder.setBackgroundRes(R.id.tv_red_package_go, R.drawable.background_solid_ccc_corners_10)
                holder.setGone(R.id.iv_type, true)
                holder.setImageResource(R.id.iv_type, R.drawable.ic_package_time_out)
            }
            else -> {
                // Unknown types only pass false to setGone on the button and set no text.
                holder.setGone(R.id.tv_red_package_go, false)
            }
        }

    }
}
