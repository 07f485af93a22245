/*
 * Binds each ShopBrandEntity to a grid cell: Glide loads its image string into iv_pic and its
 * title is written to tv_name.
 */
package com.jm.ec.ui.home.brand

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

class HomeBrandAdapter(layoutResId: Int) : BaseQuickAdapter<ShopBrandEntity, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: ShopBrandEntity) {
        Glide.with(mContext).load(item.image).into(holder.getView<ImageView>(R.id.iv_pic))
        holder.setText(R.id.tv_name,item.title)
    }
}
