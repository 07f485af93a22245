/*
 * Binds each order row: a horizontal nested list of the order's images, text fields built from the
 * entity, and which operation buttons show, based on payment method, payment state and logistics
 * state. Taps on any image go out through ItemClickListener with the row's position. Taps on the
 * four operation buttons are registered as child clicks, so the host handles them through the base
 * adapter's child click listener.
 */
package com.jm.ec.ui.personal.order.multiple

import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R
import com.jm.ec.ui.personal.order.OrderEntity
import com.jm.ec.ui.personal.order.all.OrderShopChildAdapter

class MultipleOrderAdapter(layoutResId: Int) :
    BaseQuickAdapter<OrderEntity, BaseViewHolder>(layoutResId) {
    /**
     * Stays null until a caller sets it, and image taps are dropped until then.
     */
    var listener: ItemClickListener? = null
    fun setOnChildItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    override fun convert(holder: BaseViewHolder, item: OrderEntity) {
        // A new image adapter is made on every bind, so each row always shows its own order's
        // images. The lazy value is created at its first use below.
        val picAdapter by lazy {
            OrderShopChildAdapter(
                R.layout.item_shop_show_child_list,
                item.imagesList
            )
        }

        // The layout manager and adapter are set again on every bind, so a recycled row never
        // keeps the images of the order it showed before.
        holder.getView<RecyclerView>(R.id.recycler_pic)?.let { pic ->
            pic.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            pic.adapter = picAdapter
        }

        // Every image reports the same outer row position, so the callback cannot tell which image
        // was tapped.
        picAdapter.setOnItemClickListener { _, _, _ ->
            listener?.onClick(holder.layoutPosition)
        }

        holder.setText(R.id.tv_store_name, item.customerName)
        holder.setText(R.id.tv_order_time, "下单时间: " + item.postDate)
        holder.setText(R.id.tv_order_number, "订单编号：" + item.orderNumber)
        holder.setText(R.id.tv_order_status, item.orderStatus)
        // The count is the number of images, so an order with 3 images shows "共3件".
        holder.setText(R.id.tv_shop_number, "共" + item.imagesList.size + "件")
        holder.setText(R.id.tv_order_pay_money, "¥" + item.paid)
        // Here true makes the view visible and false makes it gone, so the tag shows only when
        // isFirst is 1.
        holder.setGone(R.id.iv_first_tag, item.isFirst == 1)

        // Button 2 is hidden, and buttons 3 and 0 are shown, only when paymentMethod is 1 and
        // paymentState is not 3. For example, method 1 with state 2 hides button 2 and shows 3 and
        // 0, while method 2 with any state, or method 1 with state 3, shows only button 2 of the
        // three.
        if (item.paymentMethod != 1) {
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

        // TextUtils.isEmpty treats null as empty, so a missing payment date shows the amount-due
        // label.
        if (TextUtils.isEmpty(item.order_payment_date)) {
            holder.setText(R.id.tv_order_pay_type, "应付款：")
        } else {
            holder.setText(R.id.tv_order_pay_type, "已付款：")
        }
        // Button 1 shows only for logistics states 1, 4 and 10.
        when (item.logisState) {
            1, 4, 10 -> {
                holder.setGone(R.id.tv_operation_1, true)
            }
            else -> {
                holder.setGone(R.id.tv_operation_1, false)
            }
        }
        // All four ids are registered even when their buttons are hidden, and gone views cannot be
        // tapped.
        holder.addOnClickListener(R.id.tv_operation_0)
        holder.addOnClickListener(R.id.tv_operation_1)
        holder.addOnClickListener(R.id.tv_operation_2)
        holder.addOnClickListener(R.id.tv_operation_3)
    }

    /**
     * Receives the outer row position of the order whose image was tapped.
     */
    interface ItemClickListener {
        fun onClick(position: Int)
    }
}
