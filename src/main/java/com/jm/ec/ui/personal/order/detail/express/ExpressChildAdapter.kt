/*
 * Binds one route entry to a row, filling the description and time views from its remark and
 * acceptTime. The row at position 0 gets one text color and every other row gets another.
 */
package com.jm.ec.ui.personal.order.detail.express

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

/**
 * 物流详情 子级adapter
 */
class ExpressChildAdapter(layoutResId: Int, data: List<ExpressEntity.Child>) :
        BaseQuickAdapter<ExpressEntity.Child, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: ExpressEntity.Child?) {
        helper.setText(R.id.tv_describe, item?.remark)
                .setText(R.id.tv_time, item?.acceptTime)
        //设置文字颜色
        if (helper.layoutPosition == 0) {
            helper.setTextColor(R.id.tv_describe, Color.parseColor("#3aaefc"))
            helper.setTextColor(R.id.tv_time, Color.parseColor("#3aaefc"))
        } else {
            // Recycled holders need their color reset here; otherwise a row reused from position 0
            // would keep the first-row color.
            helper.setTextColor(R.id.tv_describe, Color.parseColor("#282828"))
            helper.setTextColor(R.id.tv_time, Color.parseColor("#282828"))
        }

    }
}
