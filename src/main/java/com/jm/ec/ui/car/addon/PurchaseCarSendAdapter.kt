/*
 * Renders each ShopDetailEntity as a selectable cart row. The row shows the first image or a
 * placeholder, the price in a DIN typeface, the name, spec, maker, quantity and date, and a select
 * icon taken from the checked flag. Taps on the icon, minus, plus and quantity views are
 * registered as child clicks for the owner to handle.
 */
package com.jm.ec.ui.car.addon

import android.text.TextUtils
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.core.utils.ext.setDINTypeface
import com.jm.ec.R
import com.jm.ec.ui.home.ShopDetailEntity
import com.lid.lib.LabelImageView

class PurchaseCarSendAdapter(layoutResId: Int) :
    BaseQuickAdapter<ShopDetailEntity, BaseViewHolder>(layoutResId) {


    /**
     * item must be non-null; an empty image_list or first entry shows the no-goods picture.
     */
    override fun convert(holder: BaseViewHolder, item: ShopDetailEntity?) {

        val ivPic = holder.getView<LabelImageView>(R.id.iv_pic)
        item!!
        if (TextUtils.isEmpty(item.image_list.firstOrNull())) {
            Glide.with(mContext)
                .load(R.drawable.ic_no_goods)
                .into(ivPic)
        } else {
            Glide.with(mContext)
                .load(item.image_list[0])
                .into(ivPic)
        }
        holder.setText(R.id.tv_current_price, item.retail_price)
        val tvCurrentPrice: TextView = holder.getView(R.id.tv_current_price)
        tvCurrentPrice.setDINTypeface()
        holder.setText(R.id.tv_name, item.general_name)
        holder.setText(R.id.tv_specification, item.norms)
        holder.setText(R.id.tv_maker, item.produce_unit)
        holder.setText(R.id.tv_number, "" + item.quantity)
        holder.setText(R.id.tv_time, "优于" + item.last_date)
        // Both branches set an icon, so a recycled holder never keeps the previous row's selection
        // state.
        if (item.checked) {
            holder.setImageResource(R.id.iv_status, R.drawable.ic_select_1)
        } else {
            holder.setImageResource(R.id.iv_status, R.drawable.ic_select_0)
        }
        //给item里的控件设置点击事件
        holder.addOnClickListener(R.id.iv_status)
        // These ids, with iv_status, reach the adapter's item-child click listener rather than the
        // whole-row click.
        holder.addOnClickListener(R.id.tv_minus)
        holder.addOnClickListener(R.id.tv_add)
        holder.addOnClickListener(R.id.tv_number)
        // Visibility is set on every bind, so each recycled row ends up with the same shown and
        // hidden views.
        holder.setVisible(R.id.iv_status, true)
        holder.setGone(R.id.t1, true)
        holder.setGone(R.id.tv_current_price, true) //显示价格
        holder.setGone(R.id.layout_function, true) //显示加减号
        holder.setGone(R.id.tv_packed_number, false) //不显示包装数
        // The divider is shown first and hidden below only for the last position; without this
        // reset, a recycled row that was once last would stay without a divider.
        holder.setGone(R.id.view_line, true) //底部分割线

        //最后一项隐藏分割线
        if (holder.layoutPosition == itemCount - 1) {
            holder.setGone(R.id.view_line, false)
        }
    }
}
