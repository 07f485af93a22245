/*
 * Holds one funds flow record parsed from the list response; only memberId has no default value.
 */
package com.jm.ec.ui.personal.funds

data class FlowItemListMo (
    val id: Int = 0,
    val memberId: Int,
    val type: String = "",
    val orderNo: String = "",
    val remark: String = "",
    val amount: String = "",
    val createTime: String = "",
    val orderId: Int = 0
)
