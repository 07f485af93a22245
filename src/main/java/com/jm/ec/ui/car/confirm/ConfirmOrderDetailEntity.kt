/*
 * Holds the detail of one confirmed order in a single mutable data class. Money amounts are kept
 * as strings, next to contact data, a list of images and a list of GoodsEntity rows, the same type
 * that ConfirmPicDetailAdapter binds.
 */
package com.jm.ec.ui.car.confirm

import com.jm.ec.ui.personal.order.detail.GoodsEntity

/**
 * Every field has a default, so the class can be built with no arguments. Strings start empty,
 * except item, control and topic, which start at "0.00". The two lists start empty; they are val
 * but mutable, and a copy() shares them.
 */
data class ConfirmOrderDetailEntity(
    /**
     * 订单ID
     */
    var id: Int = 0,
    /**
     * 订单编号
     */
    var orderNumber: String = "",
    /**
     * 单位
     */
    var customerName: String = "",
    /**
     * 运费
     */
    var expressPrice: String = "",
    /**
     * 付款
     */
    var paid: String = "",
    /**
     * 地址
     */
    var address: String = "",
    /**
     * 联系人
     */
    var contacter: String = "",
    var discountCouponPrice: String = "",
    /**
     * 优惠券优惠
     */
    var couponPrice:String=""   ,
    var sendAmount: String = "",
    var freight: String = "",
    /**
     * 电话
     */
    var mobile: String = "",
    var invoiceType: Int = 0,
    var outProvince: String = "",
    var transport: String = "",
    var item: String = "0.00",
    var control: String = "0.00",
    var topic: String = "0.00",
    val imagesList: ArrayList<String> = ArrayList(),
    /**
     * 商品列表
     */
    val goodsList: ArrayList<GoodsEntity> = ArrayList()
)
