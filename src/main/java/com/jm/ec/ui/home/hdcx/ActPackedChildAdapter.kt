/*
 * Binds each product of a package deal. Glide loads the product image, or a no-goods placeholder
 * when the image string is empty. The name, specification, maker, an "x"-prefixed quantity and a
 * "优于"-prefixed date then fill the text views.
 */
package com.jm.ec.ui.home.hdcx

import android.text.TextUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R
import com.lid.lib.LabelImageView

class ActPackedChildAdapter(
    layoutResId: Int,
    data: List<ActPackedEntity.Child>
) : BaseQuickAdapter<ActPackedEntity.Child, BaseViewHolder>(layoutResId, data) {


    override fun convert(holder: BaseViewHolder, item: ActPackedEntity.Child?) {
        val imgView: LabelImageView = holder.getView(R.id.iv_pic)
        if (TextUtils.isEmpty(item?.image)) {
            Glide.with(mContext)
                .load(R.drawable.ic_no_goods)
                .into(imgView)
        } else {
            Glide.with(mContext)
                .load(item?.image)
                .into(imgView)
        }

        holder.setText(R.id.tv_name, item?.general_name)
        holder.setText(R.id.tv_specification, item?.norms)
        holder.setText(R.id.tv_maker, item?.produce_unit)
        // With a null item this reads "xnull", because toString is called on the null value.
        holder.setText(R.id.tv_number, "x" + item?.quantity.toString())
        holder.setText(R.id.tv_time, "优于" + item?.last_date.toString())

    }
}
