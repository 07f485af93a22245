/*
 * Shows each image URL string of an order in a small list row, loading it with Glide or falling
 * back to the no-goods drawable when the string is empty; the list data is given at construction.
 */
package com.jm.ec.ui.personal.order.all

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

class OrderShopChildAdapter(layoutResId: Int, data: MutableList<String>?) :
        BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val image = holder.getView<ImageView>(R.id.iv_image)
        if (TextUtils.isEmpty(item)) {
            Glide.with(mContext)
                    .load(R.drawable.ic_no_goods)
                    .into(image!!)
        } else {
            Glide.with(mContext)
                    .load(item)
                    .into(image!!)
        }
    }
}
