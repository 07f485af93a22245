/*
 * Holds one presale item's detail, such as its price, stock, packaging counts and image list.
 */
package com.jm.ec.ui.home

/**
 * 预售详情的实体类
 */
data class AdvanceShopDetailEntity
/**
 * Every parameter has a default, so an instance can be built with no arguments.
 */
constructor(
    var id: Int = 0,
    var norms: String = "",
    var unit: String = "",
    var price: String = "",
    var stock: String = "",
    var last_date: String = "",
    var general_name: String = "",
    var produce_unit: String = "",
    var medium_package: Int = 0,
    var number_package: Int = 0,
    val image_list: ArrayList<String> = ArrayList()
)
