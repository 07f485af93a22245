/*
 * Binds each MessageListEntity to an item_message_list row: pic is set as the image resource of
 * iv_pic and text goes into tv_text.
 */
package com.jm.ec.ui.home.message.list

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R

class MessageListAdapter(layoutResId: Int) : BaseQuickAdapter<MessageListEntity, BaseViewHolder>(layoutResId){
    override fun convert(holder: BaseViewHolder, item: MessageListEntity) {
        holder.setImageResource(R.id.iv_pic, item.pic)
        holder.setText(R.id.tv_text, item.text)

    }
}
