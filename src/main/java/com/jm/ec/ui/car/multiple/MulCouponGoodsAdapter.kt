/*
 * Shows the goods a coupon applies to, one image and name per row. Its data is the list handed in
 * at construction.
 */
package com.jm.ec.ui.car.multiple

import android.text.TextUtils
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

class MulCouponGoodsAdapter(layoutResId: Int, data: MutableList<MultipleCarEntity.CouponArrayEntity.CouponEntity.ApplicableItemss>):
    BaseQuickAdapter<MultipleCarEntity.CouponArrayEntity.CouponEntity.ApplicableItemss, BaseViewHolder>(layoutResId,data){
    override fun convert(
        holder: BaseViewHolder,
        item: MultipleCarEntity.CouponArrayEntity.CouponEntity.ApplicableItemss?
    ) {
        val me_pic = holder.getView<ImageView>(R.id.iv_pic)
        // A null item or an empty image string loads ic_no_goods, so each row always gets some
        // picture.
        if (TextUtils.isEmpty(item?.image)) {
            Glide.with(mContext)
                .load(R.drawable.ic_no_goods)
                .into(me_pic)
        } else {
            Glide.with(mContext)
                .load(item?.image)
                .into(me_pic)
        }
        holder.setText(R.id.tv_name,item?.generalName)
    }
}
