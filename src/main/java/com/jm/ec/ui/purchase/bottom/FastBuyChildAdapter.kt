/*
 * Binds one child tag per row, showing its name in blue when its isSelected flag is set and dark
 * grey otherwise; the parent adapter sets the flags.
 */
package com.jm.ec.ui.purchase.bottom

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

/**
 *
 * @description 子标签adapter
 *
 */
public class FastBuyChildAdapter(layoutResId: Int, data: MutableList<FastPurchaseParentEntity.Child>) : BaseQuickAdapter<FastPurchaseParentEntity.Child, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: FastPurchaseParentEntity.Child?) {
        helper?.setText(R.id.tv_child_text, item?.childName)
        // The item is asserted non-null here, so binding a null item throws.
        if (item!!.isSelected) {
            helper?.setTextColor(R.id.tv_child_text, Color.parseColor("#03A9F4"))
        } else {
            helper?.setTextColor(R.id.tv_child_text, Color.parseColor("#333333"))
        }
    }
}
