/*
 * Binds one goods entry per row. Glide loads its image, the price gets a "¥" prefix, and the
 * item's state picks the status drawable and the tag's visibility.
 */
package com.jm.ec.ui.dialog

import android.text.TextUtils
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R
import com.jm.ec.ui.home.LiveZhiboEntity

class LiveInfoSendAdapter(layoutResId: Int) :
    BaseQuickAdapter<LiveZhiboEntity.GoodsVo, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: LiveZhiboEntity.GoodsVo) {
        Glide.with(mContext).load(item.imageUrl).into(holder.getView<ImageView>(R.id.iv_send_pic))
        holder.setText(R.id.tv_price, "¥" + item.price)
        holder.setText(R.id.tv_send_name, item.name)

        // A null or empty state is handled the same as "0".
        val state = item.state == "0"
        if (state || TextUtils.isEmpty(item.state)) {
            holder.setImageResource(R.id.iv_send_status, R.drawable.img_weijihuo)
            holder.setGone(R.id.tv_tag, false)
        } else {
            holder.setImageResource(R.id.iv_send_status, R.drawable.img_yijihuo)
            holder.setGone(R.id.tv_tag, true)
        }

        // Applied after the state branch, this setGone flag depends only on position: true for the
        // row at position 0, false for every other row.
        holder.setGone(R.id.iv_send_status, holder.layoutPosition == 0)
    }

}
