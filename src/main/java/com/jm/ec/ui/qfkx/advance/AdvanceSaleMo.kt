/*
 * Plain holder of one product's display strings, each defaulting to empty, bound into list rows.
 */
package com.jm.ec.ui.qfkx.advance

data class AdvanceSaleMo (
    var productName : String = "",
    var norms :String = "",
    var unit : String = "",
    var lastDate : String = "",
    var price : String = "",
    var retailPrice : String = "",
    var image : String = "",
    var arriveTime : String = "",
)
