/*
 * Binds each account entry to a list row by filling the shop name and shop address views from the
 * entry's name and address, and registers no click targets.
 */
package com.jm.ec.ui.personal.setting

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

/**
 * 账号列表的 Adapter
 */
class ToggleAccountAdapter(layoutResId: Int) : BaseQuickAdapter<ToggleAccountEntity, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: ToggleAccountEntity) {
        holder.setText(R.id.tv_shop_name, item.name)
        holder.setText(R.id.tv_shop_address, item.address)
    }
}
