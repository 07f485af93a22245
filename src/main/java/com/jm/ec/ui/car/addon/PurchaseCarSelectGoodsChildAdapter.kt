/*
 * Binds each SendListEntity from the constructor's list into a row. It loads the goods image with
 * Glide, or a placeholder drawable when there is none, and fills the name, spec and quantity text
 * views. The row layout must contain all the view ids it looks up.
 */
package com.jm.ec.ui.car.addon

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R
import com.jm.ec.ui.car.SendListEntity

class PurchaseCarSelectGoodsChildAdapter(layoutResId: Int, data: List<SendListEntity>?) :
    BaseQuickAdapter<SendListEntity, BaseViewHolder>(layoutResId,data) {
    override fun convert(holder: BaseViewHolder, item: SendListEntity?) {
        val ivSendPic = holder.getView<ImageView>(R.id.iv_send_pic)
        // TextUtils.isEmpty is true for a null or empty image, so both cases get the placeholder.
        if (TextUtils.isEmpty(item?.image)) {
            Glide.with(mContext)
                .load(R.drawable.ic_no_goods)
                .into(ivSendPic)
        } else {
            Glide.with(mContext)
                .load(item?.image)
                .into(ivSendPic)
        }
        holder.setText(R.id.tv_send_name,item?.generalName)
        holder.setText(R.id.tv_send_specification,item?.norms)
        // Quantity "3" is shown as "x3".
        holder.setText(R.id.tv_send_number,"x"+item?.quantity)
    }
}
