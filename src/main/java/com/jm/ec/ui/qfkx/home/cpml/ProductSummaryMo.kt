/*
 * Holds one product row for ProductSummaryListAdapter. Empty-string defaults hide the matching
 * price block, and selectedNetworkIndex picks the network entry that is shown.
 */
package com.jm.ec.ui.qfkx.home.cpml

class ProductSummaryMo(
    var id: Int = 0,
    var norms: String = "",
    var produce_unit: String = "",
    var product_name: String = "",
    val image_list: ArrayList<String> = ArrayList(),
    var cost: String = "",
    var vip: String = "",
    var strategy1: String = "",
    var strategy2: String = "",
    var terminal: String = "",
    var retail: String = "",
    var mediumPackage: String = "",
    var numberPackage: String = "",
    var vipProfit: String = "",
    var strategy2Profit: String = "",
    var network: ArrayList<ProductSummaryNetworkMo> = ArrayList(),
    var selectedNetworkIndex: Int = 0
)
