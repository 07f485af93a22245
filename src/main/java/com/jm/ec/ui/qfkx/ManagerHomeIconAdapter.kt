/*
 * Binds a flat list of header, menu and footer rows to three layouts chosen by each row's item
 * type, as registered in init. convert fills header titles and menu icons and names. Footer rows
 * keep their layout unchanged. Menu rows with no child are drawn with a hidden image and empty
 * text.
 */
package com.jm.ec.ui.qfkx

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

/**
 * 管理者首页：底部icon列表数据adapter
 */
class ManagerHomeIconAdapter(data: List<ManagerHomeMenuEntity>? = null) : BaseMultiItemQuickAdapter<ManagerHomeMenuEntity, BaseViewHolder>(data ?: ArrayList()) {

    init {
        addItemType(ManagerHomeMenuEntity.TYPE_HEADER, R.layout.item_qfkx_home_section_header)
        addItemType(ManagerHomeMenuEntity.TYPE_MENU, R.layout.item_manager_home_icon_list)
        addItemType(ManagerHomeMenuEntity.TYPE_FOOTER, R.layout.item_qfkx_home_section_footer)
    }

    override fun convert(holder: BaseViewHolder, item: ManagerHomeMenuEntity) {
        when (item.itemType) {
            ManagerHomeMenuEntity.TYPE_HEADER -> {
                holder.setText(R.id.tv_section_title, item.headerTitle)
            }
            ManagerHomeMenuEntity.TYPE_MENU -> {
                val child = item.child
                // A null child comes from the placeholder factory; hiding the image and clearing
                // the text also resets views reused from an earlier menu row.
                if (child != null) {
                    holder.setVisible(R.id.iv_pic, true)
                    holder.setImageResource(R.id.iv_pic, child.picId)
                    holder.setText(R.id.tv_content, child.name)
                } else {
                    holder.setVisible(R.id.iv_pic, false)
                    holder.setText(R.id.tv_content, "")
                }
            }
            ManagerHomeMenuEntity.TYPE_FOOTER -> Unit
        }
    }

    /**
     * Header and footer rows are added to the library's own fixed view types, which this adapter
     * library lays out across the full width in a grid.
     */
    override fun isFixedViewType(type: Int): Boolean {
        return super.isFixedViewType(type) || type == ManagerHomeMenuEntity.TYPE_HEADER || type == ManagerHomeMenuEntity.TYPE_FOOTER
    }
}
