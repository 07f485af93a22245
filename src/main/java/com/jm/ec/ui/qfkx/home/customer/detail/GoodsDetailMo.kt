/*
 * Holds one product's sales figures, all as text defaulting to empty, so the adapter binds them
 * without conversion or null checks.
 */
package com.jm.ec.ui.qfkx.home.customer.detail

data class GoodsDetailMo(
    val sales_quantity: String = "",
    val sales_amount: String = "",
    val spec: String = "",
    val unit: String = "",
    val product_name: String = "",
    val manufacturer: String = "",
    val image: String = "",
    val unit_price: String = "",
    val monthly_avg: String = "",
    val price: String = ""
)
