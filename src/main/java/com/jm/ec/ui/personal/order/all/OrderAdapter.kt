/*
 * Binds each OrderEntity to an order card: a horizontal nested list of item pictures, the order
 * texts, tags, and action buttons shown or hidden from the entity's flags. A tap on a picture is
 * forwarded through listener with the card's position. The action buttons and the order number are
 * registered as child clicks for the owning code to handle.
 */
package com.jm.ec.ui.personal.order.all

import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R
import com.jm.ec.ui.personal.order.OrderEntity

class OrderAdapter(layoutResId: Int) : BaseQuickAdapter<OrderEntity, BaseViewHolder>(layoutResId) {
    var listener: ItemClickListener? = null

    fun setOnChildItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    interface ItemClickListener {
        fun onClick(position: Int)
    }

    override fun convert(holder: BaseViewHolder, item: OrderEntity) {
        // Each bind creates a new picture adapter over item.imagesList and sets it on the nested
        // list, replacing any adapter left from an earlier bind of this recycled view.
        val picAdapter by lazy { OrderShopChildAdapter(R.layout.item_shop_show_child_list, item.imagesList) }
        val recyclerView = holder.getView<RecyclerView?>(R.id.recycler_pic)
        recyclerView?.let {
            it.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            it.adapter = picAdapter
        }

        // The position is read from holder.layoutPosition when the click happens, so it reflects
        // the card's current place; nothing happens while listener is null.
        picAdapter.setOnItemClickListener { adapter, view, position ->
            listener?.onClick(holder.layoutPosition)
        }

        // setGone's boolean means visible, so the multi-store tag shows only for orders with a
        // non-empty mainOrderNumber.
        if (item.mainOrderNumber.isNotEmpty() && item.mainOrderNumber.length > 0) {
            holder.setGone(R.id.iv_multiple_store_tag, true)
        } else {
            holder.setGone(R.id.iv_multiple_store_tag, false)
        }

        holder.setText(R.id.tv_order_time, "下单时间: ${item.postDate}")
        holder.setText(R.id.tv_order_number, "订单编号：${item.orderNumber}")
        holder.setText(R.id.tv_order_status, item.orderStatus)
        holder.setText(R.id.tv_shop_number, "共${item.imagesList.size}件")
        holder.setText(R.id.tv_order_pay_money, "¥${item.paid}")

        if (item.isFirst == 1) {
            holder.setGone(R.id.iv_first_tag, true) //首单标签
        } else {
            holder.setGone(R.id.iv_first_tag, false) //首单标签
        }

        /**
         *判断各种card按钮展示逻辑
         **/

        if (item.paymentMethod != 1) {
            // Operation 2 shows and operations 0 and 3 hide, both here and for paymentMethod 1
            // with paymentState 3. Any other method-1 state, for example state 2, reverses all
            // three.
            holder.setGone(R.id.tv_operation_2, true)
            holder.setGone(R.id.tv_operation_3, false)
            holder.setGone(R.id.tv_operation_0, false)
        } else {
            if (item.paymentMethod == 1 && item.paymentState == 3) {
                holder.setGone(R.id.tv_operation_2, true)
                holder.setGone(R.id.tv_operation_3, false)
                holder.setGone(R.id.tv_operation_0, false)
            } else {
                holder.setGone(R.id.tv_operation_2, false)
                holder.setGone(R.id.tv_operation_3, true)
                holder.setGone(R.id.tv_operation_0, true)
            }
        }

        // An empty or null payment date labels the amount as due rather than paid.
        if (TextUtils.isEmpty(item.order_payment_date)) {
            holder.setText(R.id.tv_order_pay_type, "应付款：")//应付款
        } else {
            holder.setText(R.id.tv_order_pay_type, "已付款：") //已付款
        }

        when (item.logisState) {
            // Logistics tracking shows only for logisState 1, 4 or 10.
            1, 4, 10 -> {
                holder.setGone(R.id.tv_operation_1, true) //物流跟踪
            }
            else -> {
                holder.setGone(R.id.tv_operation_1, false) //物流跟踪
            }
        }

        holder.addOnClickListener(R.id.tv_operation_0)
        holder.addOnClickListener(R.id.tv_operation_1) //物流跟踪
        holder.addOnClickListener(R.id.tv_operation_2)
        holder.addOnClickListener(R.id.tv_operation_3)
        holder.addOnClickListener(R.id.tv_order_number)

    }

}
