/*
 * Shows a list of image URL strings as thumbnails, one per row. An empty or null entry loads the
 * no-goods placeholder, so a row never keeps an image left from a recycled view.
 */
package com.jm.ec.ui.car

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

class PicCoverAdapter(layoutResId: Int) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder?, item: String?) {
        val imageView = helper?.getView<ImageView>(R.id.iv_image)
        if (TextUtils.isEmpty(item)) {
            Glide.with(mContext).load(R.drawable.ic_no_goods).into(imageView!!)
        } else {
            Glide.with(mContext).load(item).into(imageView!!)
        }
    }
}
