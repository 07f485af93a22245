/*
 * Binds each LicenseVo to a row showing its name and a center-cropped, rounded thumbnail loaded by
 * Glide. It also registers the thumbnail as a child click target, so the owning screen reacts
 * through the adapter's child click listener rather than a whole-row click.
 */
package com.jm.ec.ui.personal.qualification

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

class RegisterDataAdapter(layoutResId: Int) :
    BaseQuickAdapter<LicenseVo, BaseViewHolder>(layoutResId) {
    /**
     * These options are built once per adapter and shared by every row. CenterCrop runs before
     * RoundedCorners, so the corners are rounded on the cropped bitmap. The placeholder shows
     * until loading finishes.
     */
    val OPTIONS = RequestOptions()
        .placeholder(R.drawable.picture_image_placeholder)
        .transform(CenterCrop(), RoundedCorners(10))//设置圆角
        .diskCacheStrategy(DiskCacheStrategy.ALL)

    override fun convert(holder: BaseViewHolder, item: LicenseVo) {
        holder.setText(R.id.tv_text, item.name)
        Glide.with(mContext)
            .load(item.img)
            .apply(OPTIONS)
            .into(holder.getView<ImageView>(R.id.iv_pic))
        holder.addOnClickListener(R.id.iv_pic)
    }
}
