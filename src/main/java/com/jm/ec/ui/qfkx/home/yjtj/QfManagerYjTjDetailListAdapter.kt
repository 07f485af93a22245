/*
 * Binds SummaryMo rows into a list where tapping a row's title or amount toggles a section showing
 * its distributor name. Expansion state lives in isExpandedMap keyed by layout position, so
 * recycled views get the right state back when rebound. The click handlers flip the view directly
 * and record the result there. Rows with an empty distributor name never expand.
 */
package com.jm.ec.ui.qfkx.home.yjtj

import android.view.View
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

import org.jetbrains.anko.onClick

/**
 * 加盟商-业绩统计--加盟商适配器
 */
class QfManagerYjTjDetailListAdapter(layoutResId: Int) :
    BaseQuickAdapter<SummaryMo, BaseViewHolder>(layoutResId) {

    // 当前选中的公司名称列表是否是展开的
    var isExpandedMap = hashMapOf<Int, Boolean>()

    override fun convert(holder: BaseViewHolder, item: SummaryMo) {
        val layoutSaleName = holder.getView<LinearLayout>(R.id.layout_sale_name)
        // 判断是否有展开/收起的权限
        holder.setGone(R.id.tv_arrow_tag, item.distributorName.isNotEmpty())
        // 判断是否是展开状态
        holder.setTag(R.id.layout_sale_name, holder.layoutPosition)
        // Positions with no entry in the map read null, so rows start collapsed.
        holder.setGone(
            R.id.layout_sale_name,
            isExpandedMap[holder.layoutPosition] == true && item.distributorName.isNotEmpty()
        )


        holder.setText(R.id.tv_company_name, item.title)
        holder.setText(R.id.tv_money, item.money)
        holder.setText(R.id.tv_sale_name, item.distributorName)
        // Rank is the raw layout position, so the first row shows 0.
        holder.setText(R.id.tv_rank, "${holder.layoutPosition}")

        // 展开/收起加盟商列表
        holder.getView<View>(R.id.tv_company_name).onClick {
            if (item.distributorName.isEmpty()) return@onClick
            // Toggles from the view's current visibility and stores the new state, so rebinding
            // this position keeps it.
            if (layoutSaleName.visibility == View.VISIBLE) {
                layoutSaleName.visibility = View.GONE
                isExpandedMap[holder.layoutPosition] = false
            } else {
                layoutSaleName.visibility = View.VISIBLE
                isExpandedMap[holder.layoutPosition] = true
            }
        }

        // 展开/收起加盟商列表
        holder.getView<View>(R.id.tv_money).onClick {
            // Same toggle as the title tap, so either column works.
            if (item.distributorName.isEmpty()) return@onClick
            if (layoutSaleName.visibility == View.VISIBLE) {
                layoutSaleName.visibility = View.GONE
                isExpandedMap[holder.layoutPosition] = false
            } else {
                layoutSaleName.visibility = View.VISIBLE
                isExpandedMap[holder.layoutPosition] = true
            }
        }
    }
}
