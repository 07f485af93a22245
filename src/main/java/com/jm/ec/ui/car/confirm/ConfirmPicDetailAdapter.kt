/*
 * Binds each GoodsEntity to one list row through BaseQuickAdapter's convert callback. Each row
 * first fills the regular goods views: picture, DIN-font price, name, specification, maker,
 * quantity, date, unshipped count and rebate label. Then, for type 5 items, it hides that layout
 * and fills the send-goods layout instead.
 */
package com.jm.ec.ui.car.confirm

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.core.utils.ext.setDINTypeface
import com.jm.ec.R
import com.jm.ec.ui.personal.order.detail.GoodsEntity
import com.lid.lib.LabelImageView

class ConfirmPicDetailAdapter(layoutResId: Int) :
    BaseQuickAdapter<GoodsEntity, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: GoodsEntity?) {
        val image = holder.getView<LabelImageView>(R.id.iv_pic)
        // TextUtils.isEmpty treats null and "" alike, so a null item or a blank image both load
        // the ic_no_goods drawable.
        if (TextUtils.isEmpty(item?.image)) {
            Glide.with(mContext).load(R.drawable.ic_no_goods).into(image)
        } else {
            Glide.with(mContext).load(item?.image).into(image)
        }

        holder.setText(R.id.tv_current_price, item?.bidPrice)
        holder.getView<TextView>(R.id.tv_current_price).run {
            this.setDINTypeface()
        }
        holder.setText(R.id.tv_name, item?.generalName)
        holder.setText(R.id.tv_specification, item?.norms)
        holder.setText(R.id.tv_maker, item?.produce_unit)
        holder.setText(R.id.tv_purchase_number, "x" + item?.quantity)

        holder.setText(R.id.tv_time, "优于" + item?.last_date)

        // In setGone the second argument means visible, so false hides the unshipped count and
        // true shows it.
        if (TextUtils.isEmpty(item?.unshipped)){
            holder.setGone(R.id.tv_purchase_number_unsend,false)
        }else{
            holder.setGone(R.id.tv_purchase_number_unsend,true)
            holder.setText(R.id.tv_purchase_number_unsend, item?.unshipped)
        }
        // Only back == 1 shows the "返利" label; any other value hides it, so a recycled row keeps
        // no stale label.
        if(item != null && item!!.back == 1){
            image.setLabelVisual(true)
            image.setLabelText("返利")
        }else{
            image.setLabelVisual(false)
        }
       // Both branches set both layouts, because a reused holder may still show the state of an
       // earlier type 5 row.
       if (item!=null && item!!.type == 5){
           holder.setGone(R.id.layout_send_goods_info,true)
           holder.setGone(R.id.layout_goods_info,false)
           holder.setText(R.id.tv_send_name, item.generalName)//名称
           holder.setText(R.id.tv_send_specification, item.norms)//规格
           holder.setText(R.id.tv_send_number, "x" + item.quantity)//数量
           val ivSendPic = holder.getView<ImageView>(R.id.iv_send_pic)
           if (TextUtils.isEmpty(item.image)) {
               Glide.with(mContext).load(R.drawable.ic_no_goods).into(ivSendPic)
           } else {
               Glide.with(mContext).load(item.image).centerCrop()
                   .into(ivSendPic)
           }
           holder.setText(R.id.tv_price, "¥" + item.bidPrice)
           // The tag image depends only on whether the name contains "礼袋".
           if (item.generalName.contains("礼袋")) {
               holder.setImageResource(R.id.tv_tag, R.drawable.ic_purchase_car_package)
           } else {
               holder.setImageResource(R.id.tv_tag, R.drawable.ic_purchase_car_send)
           }
       }else{
        holder.setGone(R.id.layout_send_goods_info,false)
        holder.setGone(R.id.layout_goods_info,true)
       }
    }
}
