/*
 * Binds a ShopDetailEntity to a sale row showing the first image, product_name, a spec line and a
 * price. The price is masked as "¥***" unless LoginHelper.isLogin() is true.
 */
package com.jm.ec.ui.home

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.core.helper.LoginHelper
import com.jm.ec.R

class HomeSaleFlashAdapter(layoutResId: Int) : BaseQuickAdapter<ShopDetailEntity, BaseViewHolder>(
    layoutResId
) {

    override fun convert(holder: BaseViewHolder, item: ShopDetailEntity) {
        // Loads the first entry of image_list, or nothing when the list is empty.
        Glide.with(mContext).load(item.image_list.firstOrNull()).into(holder.getView<ImageView>(R.id.iv_pic))
        holder.setText(R.id.tv_name, item.product_name)
        // Joins norms and unit with a slash, so "10g" and "bag" give "10g/bag".
        holder.setText(R.id.tv_specification, item.norms + "/" + item.unit)
        if (LoginHelper.isLogin()) {
            holder.setText(R.id.tv_price, "¥" + item.price)
        } else {
            holder.setText(R.id.tv_price, "¥***")
        }
    }

}
