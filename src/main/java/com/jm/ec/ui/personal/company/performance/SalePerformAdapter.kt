/*
 * Fills one row of the sales-performance list from a SalePerformEntity: text fields, the
 * first-order tag and a horizontal strip of product images. A tap on an image goes to the outer
 * ItemClickListener with the row's position. The express button goes to the base adapter's
 * child-click callback.
 */
package com.jm.ec.ui.personal.company.performance

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jm.ec.R.id
import com.jm.ec.ui.personal.order.all.OrderShopChildAdapter

class SalePerformAdapter(layoutResId: Int) : BaseQuickAdapter<SalePerformEntity, BaseViewHolder>(layoutResId) {
       /**
        * Optional; while it is null, tapping an image in a row does nothing.
        */
       var listener: SalePerformAdapter.ItemClickListener? = null

       fun setOnChildItemClickListener(listener: ItemClickListener) {
              this.listener = listener
       }

       override fun convert(holder: BaseViewHolder, item: SalePerformEntity) {
              with(holder) {
                     setText(id.tv_shop_name, item.customerName)  //客户名称
                     setText(id.tv_sales_name, item.contacter)  //负责人
                     setText(id.tv_add_order_time, "下单时间：" + item.postDate)  //下单时间
                     setText(id.tv_order_status, item.orderStatus)  //订单状态显示
                     setText(id.tv_pay_money, "¥" + item.paid + "")  //实付款
                     setText(id.tv_pay_profit, "¥" + item.profit + "")  //利润
                     // The count comes from the number of image URLs, so a row with 3 images shows
                     // 共3件.
                     setText(id.tv_shop_number, "共" + item.imagesList.size + "件")  //商品数量
                     setGone(id.tv_look_express, item.orderStatus != "拣货中")  //查看物流显示
                     // This when sets the same view again, so its result replaces the line above:
                     // the four listed statuses pass false and any other status passes true.
                     when (item.orderStatus) {
                            "已取消" -> setGone(id.tv_look_express, false)
                            "待受理" -> setGone(id.tv_look_express, false)
                            "待支付" -> setGone(id.tv_look_express, false)
                            "拣货中" -> setGone(id.tv_look_express, false)
                            else -> setGone(id.tv_look_express, true)
                     }
                     // Passes true only when isFirst equals 1.
                     setGone(id.iv_first_tag, item.isFirst==1)
                     //商品图片列表
                     val picAdapter by lazy {
                            OrderShopChildAdapter(com.jm.ec.R.layout.item_shop_show_child_list, item.imagesList)
                     }
                     (getView<RecyclerView>(id.recycler_pic))?.let {
                            it.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                            it.adapter = picAdapter
                     }
                     // The image's own position is ignored; the outer row's current layoutPosition
                     // is reported instead.
                     picAdapter.setOnItemClickListener { _, _, _ ->
                            listener?.onClick(this.layoutPosition)
                     }
                     // Sends express-button taps to the base adapter's child-click listener, not
                     // to listener.
                     addOnClickListener(id.tv_look_express)
              }
       }

       interface ItemClickListener {
              fun onClick(position: Int)
       }

}
