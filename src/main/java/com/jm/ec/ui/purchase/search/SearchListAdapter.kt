package com.jm.ec.ui.purchase.search

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

/**
 * 搜索联想词列表：one suggestion per row; the row click is handled by SearchCoverDelegate.
 */
class SearchListAdapter(layoutResId: Int) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_search_text, item)
    }
}
