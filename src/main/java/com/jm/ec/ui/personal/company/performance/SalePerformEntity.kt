package com.jm.ec.ui.personal.company.performance

/**
 * Every field has a default. A missing string is empty, so the row shows only its prefix, such as
 * "¥".
 */
data class SalePerformEntity(
       var id: Int = 0,  //订单ID
       var orderNumber: String = "",  //订单编号
       var customerName: String = "",  //客户名称
       var paid: String = "",  //实付款
       var contacter: String = "",  //负责人
       var postDate: String = "",  //下单时间
       var orderStatus : String = "",  //订单状态
       var profit : String = "",   //利润
       var isFirst : Int=0,  //是否为首单（0或1）
       val imagesList: ArrayList<String> = ArrayList()   //商品图片列表
)
