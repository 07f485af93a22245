package com.jm.ec.ui.personal.order.detail

/**
 * 订单详情数据结构
 */
data class OrderDetailEntity(
    var id:Int=0,
    var orderNumber: String="",
    var mainOrderNumber: String="",//母订单号
    var customerName: String="",
    var paid: String="",//总金额
    var address: String="",
    var contacter: String="",//联系人
    var mobile: String="",//联系人手机号
    var order_status: String="",
    var invoiceType:Int=0,
    var discount_coupon_price: String="",
    var coupon_price: String="",//优惠券
    var original_price: String="",
    var discount_total: String="",//优惠金额
    var showFlag: Boolean=false,//发票标记
    var postDate: String="",//下单日期
    var payMentName: String="",//支付方式
    var orderPayMentDate: String="",//支付时间
    var tradeNo: String="",//交易流水号
    var item:String="0.00",//积分兑换支付
    var control:String="0.00", //主题抵扣支付
    var topic:String="0.00",//专题订单支付
    val imagesList:ArrayList<String> = ArrayList<String>(),
    val goodsList:ArrayList<GoodsEntity> = ArrayList<GoodsEntity>(),
    val invoicePathList:ArrayList<String> = ArrayList<String>(),
    val invoiceNameList:ArrayList<String> = ArrayList<String>(),
    var  message:String="",  //备注信息
    var expressPrice:String="",//邮费
    var funds:String="",      //消费金额
    var rebate:String="",     //积分返现
    var paidFunds:String=""
){

}
