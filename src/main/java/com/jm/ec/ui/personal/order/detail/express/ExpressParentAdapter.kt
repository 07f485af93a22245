/*
 * Shows one row per parcel: the tracking number, plus a nested vertical list of that parcel's
 * route entries drawn as a timeline by a decoration. Each bind builds a new child adapter for that
 * parcel's entries. It also registers the copy icon as a child click, which the host screen
 * handles.
 */
package com.jm.ec.ui.personal.order.detail.express

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

/**
 * 物流详情 父级adapter
 */
class ExpressParentAdapter(layoutResId: Int) : BaseQuickAdapter<ExpressEntity, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: ExpressEntity?) {
        val childAdapter by lazy {
            ExpressChildAdapter(R.layout.item_express_child_list,
                    item!!.child)
        }
        helper.setText(R.id.tv_express_number, item?.mailNo)

        helper.getView<RecyclerView>(R.id.recycler_express_child)?.run {
            layoutManager = LinearLayoutManager(mContext)
            adapter = childAdapter
            // Rows are recycled, so without this check each rebind would add another timeline
            // decoration to the same nested list.
            if (itemDecorationCount == 0) addItemDecoration(
                    TimelineDecoration(
                            ConvertUtils.dp2px(45f),
                            ConvertUtils.dp2px(16f),
                            0,
                            ContextCompat.getColor(mContext,
                                    R.color.app_theme_color))
            )
        }

        helper.addOnClickListener(R.id.iv_copy)
    }
}
