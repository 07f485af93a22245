/*
 * Binds each license entry to a list row by loading its img into the row's image view with Glide.
 * The type field travels with the entry, but convert never displays it.
 */
package com.jm.ec.ui.personal.qualification

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

class QualificationAdapter(layoutResId: Int) :
    BaseQuickAdapter<QualificationAdapter.LicenseEntity, BaseViewHolder>(layoutResId) {


    override fun convert(holder: BaseViewHolder, item: LicenseEntity) {
        Glide.with(mContext)
            .load(item.img)
            .into(holder.getView<ImageView>(R.id.iv_image))
    }

    /**
     * This is the row model that QualificationDelegate builds from the license_img and type fields
     * of the server data.
     */
    data class LicenseEntity(
        var type: String = "",
        var img: String = ""
    )

}
