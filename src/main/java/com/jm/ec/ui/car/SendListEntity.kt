package com.jm.ec.ui.car

/**
 * quantity is kept as text and shown prefixed with x.
 */
data class SendListEntity(
    var norms: String = "",//规格
    var generalName: String = "", // 商品通用名
    var image: String = "",//商品图片
    var quantity: String = "",//购买数量
    var id: Int = 0, // 商品id
)
