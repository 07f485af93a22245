/*
 * Adapter that feeds ApplyPriceListMo rows to a RecyclerView, inflating each row from the
 * constructor's layout id.
 */
package com.jm.ec.ui.qfkx.home.yjgl.list

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ApplyPriceListAdapter(layoutResId: Int) :
    BaseQuickAdapter<ApplyPriceListMo, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: ApplyPriceListMo) {

    }
}
