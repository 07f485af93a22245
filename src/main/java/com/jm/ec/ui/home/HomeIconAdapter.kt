/*
 * Binds one IconDetailEntity per list cell: Glide loads its image into iv_pic and its name goes
 * into tv_content, while the code and link fields are not read here.
 */
package com.jm.ec.ui.home

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

class HomeIconAdapter(layoutResId: Int) : BaseQuickAdapter<IconDetailEntity, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: IconDetailEntity) {
        Glide.with(mContext).load(item.image).into(holder.getView<ImageView>(R.id.iv_pic))
        holder.setText(R.id.tv_content, item.name)
    }
}
