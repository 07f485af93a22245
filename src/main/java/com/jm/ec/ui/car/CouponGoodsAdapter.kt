/*
 * Binds a coupon's applicable goods to list rows, showing each item's name and its image. When the
 * image is missing, the row shows a no-goods placeholder.
 */
package com.jm.ec.ui.car

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

class CouponGoodsAdapter(layoutResId: Int, data: MutableList<PurchaseCarDiscountEntity.Coupon.ApplicableItems>) :
        BaseQuickAdapter<PurchaseCarDiscountEntity.Coupon.ApplicableItems, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: PurchaseCarDiscountEntity.Coupon.ApplicableItems?) {
        val imageView = holder.getView<ImageView>(R.id.iv_pic)
        // TextUtils.isEmpty is also true for a null item or a null image, so those rows get the
        // no-goods drawable too.
        if (TextUtils.isEmpty(item?.image)) {
            Glide.with(mContext).load(R.drawable.ic_no_goods).into(imageView!!)
        } else {
            Glide.with(mContext).load(item?.image).into(imageView!!)
        }
        holder.setText(R.id.tv_name, item?.generalName)
    }
}
