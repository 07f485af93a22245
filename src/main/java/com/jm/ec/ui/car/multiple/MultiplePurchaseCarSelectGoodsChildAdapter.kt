/*
 * Binds each send-goods entry of a store activity to one list row. Glide loads the entry's image
 * into the row's picture view, and the name, specification and quantity go into the text views.
 * Every field is read through a safe call, so a null item still binds.
 */
package com.jm.ec.ui.car.multiple

import android.widget.ImageView
import android.text.TextUtils

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

class MultiplePurchaseCarSelectGoodsChildAdapter(
        layoutResId: Int,
        data: List<MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity.SendGoodsEntity>?
) :
        BaseQuickAdapter<MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity.SendGoodsEntity, BaseViewHolder>(
                layoutResId,
                data
        ) {
    override fun convert(
            helper: BaseViewHolder,
            item: MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity.SendGoodsEntity?
    ) {
        val image = helper.getView<ImageView>(R.id.iv_send_pic)
        // TextUtils.isEmpty is true for null as well as "", so a null item or missing image both
        // load the ic_no_goods placeholder instead.
        if (TextUtils.isEmpty(item?.image)) {
            Glide
                    .with(mContext)
                    .load(R.drawable.ic_no_goods)
                    .into(image)
        } else {
            Glide
                    .with(mContext)
                    .load(item?.image)
                    .into(image)
        }
        // The chained setText calls fill all three text views in one pass; a quantity of 3 renders
        // as "x3".
        helper.setText(R.id.tv_send_name, item?.generalName)
                .setText(R.id.tv_send_specification, item?.norms)
                .setText(R.id.tv_send_number, "x${item?.quantity}")
    }
}
