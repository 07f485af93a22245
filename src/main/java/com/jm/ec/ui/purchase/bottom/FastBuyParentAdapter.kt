/*
 * Renders each parent tag row with its own nested child list, which is rebuilt on every bind. The
 * row at selectPosition gets the theme background and white text. A child tap selects only that
 * child and reports it through the listener.
 */
package com.jm.ec.ui.purchase.bottom

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

/**
 * @description
 *
 *父布局adapter
 */
class FastBuyParentAdapter(layoutResId: Int) : BaseQuickAdapter<FastPurchaseParentEntity, BaseViewHolder>(layoutResId) {
    var listener: TagClickListener? = null

    /**
     * This is read only while binding, so a new value shows once the rows are bound again.
     */
    public var selectPosition = 0

    public fun setChildTagClickListener(listener: TagClickListener) {
        this.listener = listener
    }

    public interface TagClickListener {
        fun onClick(position: Int, childId: String)
    }

    override fun convert(helper: BaseViewHolder?, item: FastPurchaseParentEntity?) {
        // A new child adapter is made on every bind, so a selection survives rebinding only
        // through each Child's isSelected flag.
        val childAdapter =
            lazy {
                FastBuyChildAdapter(R.layout.item_fast_buy_child, item!!.child)
            }
        helper?.getView<RecyclerView>(R.id.recycle_child)?.apply {
            layoutManager = LinearLayoutManager(mContext)
            adapter = childAdapter.value
        }.let {
            childAdapter.value.bindToRecyclerView(it)
        }
        helper?.setText(R.id.p_name, item?.parentName)
        // The child list shows only when the parent is open and has children; for example, isOpen
        // true with 0 children stays hidden.
        helper?.setGone(R.id.recycle_child, item!!.isOpen && item.child.size > 0)

        if (selectPosition != helper?.layoutPosition) {
            helper?.setTextColor(R.id.p_name, Color.parseColor("#282828"))
            helper?.setBackgroundRes(R.id.p_name, R.drawable.background_fast_buy_white_color)
        } else {
            helper!!.setBackgroundRes(R.id.p_name, R.drawable.background_fast_buy_app_theme)
            helper.setTextColor(R.id.p_name, Color.WHITE)
        }
        childAdapter.value.setOnItemClickListener { _: BaseQuickAdapter<*, *>?, _: View?, position: Int ->
            for (i in 0 until childAdapter.value.data.size) {
                childAdapter.value.data[i]?.isSelected = false
            }
            childAdapter.value.data[position]?.isSelected = true
            val id = childAdapter.value.data[position]?.childId ?: ""
            childAdapter.value.notifyDataSetChanged()
            // position is the index within this parent's child list, not the parent row's
            // position.
            listener?.onClick(position, id)
        }
    }
}
