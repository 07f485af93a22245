/*
 * Data holder for a prompt text, price, discount and goods id.
 */
package com.jm.ec.ui.car

data class SendInfoEntity(
    var text: String = "",//提示文案
    var price: String = "",
    var discount: Int = 0,
    var goodsId: Int = 0,
)
