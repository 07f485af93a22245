/*
 * Holds one price-application row. Every field has a default, so a missing key in the parsed JSON
 * yields 0, "" or an empty list.
 */
package com.jm.ec.ui.qfkx.home.yjgl.list

class ApplyPriceListMo(
    var id: Int = 0,
    var norms: String = "",
    var produce_unit: String = "",
    var product_name: String = "",
    val image_list: ArrayList<String> = arrayListOf(),
    var cost: String = "",
    var vip: String = "",
    var strategy1: String = "",
    var strategy2: String = "",
    var terminal: String = "",
    var retail: String = "",
    var mediumPackage: String = "",
    var numberPackage: String = ""
)
