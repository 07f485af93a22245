/*
 * Holds one regional network price; the adapter shows its price, province_name and network_type
 * together.
 */
package com.jm.ec.ui.qfkx.home.cpml

class ProductSummaryNetworkMo(
    var goods_id: Int = 0,
    var province_id: Int = 0,
    var province_name: String = "",
    var network_type_id: Int = 0,
    var price: String = "",
    var network_type: String = ""
)
