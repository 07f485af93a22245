/*
 * Binds each RegisterVo to a row showing its name, a tag visible only when is_force is "1", and
 * the license image. Glide loads that image center-cropped with rounded corners and full disk
 * caching. The delete icon appears only when license_img is non-empty. Taps on upload, delete and
 * the image are registered as child clicks, and the adapter's child-click listener handles them.
 */
package com.jm.ec.ui.login

import android.text.TextUtils
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

/**
 * PackageName : com.jm.ec.ui.login
 */
class RegisterAdapter(layoutResId: Int) :
    BaseQuickAdapter<RegisterVo, BaseViewHolder>(layoutResId) {
    /**
     * A single options object is built once per adapter and reused for every row's image load.
     */
    val OPTIONS = RequestOptions().transform(
        CenterCrop(),
        RoundedCorners(10)
    ).diskCacheStrategy(DiskCacheStrategy.ALL)


    override fun convert(
        helper: BaseViewHolder,
        item: RegisterVo,
    ) {
        helper.setVisible(R.id.tv_tag,
            if (item.is_force == "1") true else false)
        helper.setText(R.id.tv_pic_type,
            item.name)
        Glide.with(mContext)
            .load(item.license_img)
            .apply(OPTIONS)
            .into(helper.getView<ImageView>(R.id.iv_certificate_pic))
        helper.setVisible(R.id.iv_del,
            if (TextUtils.isEmpty(item.license_img)) false else true)
        helper.addOnClickListener(R.id.tv_upload)//上传
        helper.addOnClickListener(R.id.iv_del)//删除
        helper.addOnClickListener(R.id.iv_certificate_pic)//大图预览
    }


}
