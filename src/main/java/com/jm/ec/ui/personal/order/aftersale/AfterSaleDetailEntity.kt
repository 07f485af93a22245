/*
 * Holds one after-sale request's details as mutable fields with empty defaults, so it can be built
 * with no arguments.
 */
package com.jm.ec.ui.personal.order.aftersale

import com.jm.ec.ui.personal.order.detail.GoodsEntity

/**
 * The two lists are val references, but their contents can still be filled or changed after
 * creation.
 */
data class AfterSaleDetailEntity constructor(
        var id: Int = 0, //退货申请id
        var orderNumber: String = "", //订单号
        var postSaleNumber: String = "", //售后单号
        var info: String = "", //售后说明
        var price: String = "", //退款金额
        var state: Int = 0, //退款状态
        var createTime: String = "", //退款申请时间
        var stateName: String = "", //退款状态标签
        val imagesList: ArrayList<String> = ArrayList(), //售后图片
        val goodsList: ArrayList<GoodsEntity> = ArrayList() //商品列表详细
                           )
