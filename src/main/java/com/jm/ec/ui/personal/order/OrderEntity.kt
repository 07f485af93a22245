package com.jm.ec.ui.personal.order

import java.util.ArrayList

/**
 * 订单列表实体类
 */
data class OrderEntity(
    var id: Int = 0,//订单id
    var orderNumber: String = "",//订单号
    var mainOrderNumber: String = "",//总订单号
    var customerName: String = "",//客户名称
    var paid: String = "",//子订单总金额
    var postDate: String = "",//提交日期
    var orderStatus: String = "",//订单状态名称
    var invoiceType: Int = 0,//是否开具增值票
    var paymentState: Int = 0,//付款状态
    var paymentMethod: Int = 0,//付款方式
    var logisState: Int = 0,//当前物流状态
    var order_state: Int = 0,
    var isFirst: Int = 0,//是否显示第一个付款提示
    val imagesList: ArrayList<String> = arrayListOf(),//商品图片列表
    var order_payment_date: String = "",//付款日期
    var mainPaid: String = ""//总订单总金额
)
