/*
 * Holds one parcel's tracking number and its ordered route entries, with empty defaults for every
 * field.
 */
package com.jm.ec.ui.personal.order.detail.express

/**
 * 物流详情 父级实体类
 */
data class ExpressEntity(
        var mailNo: String = "",
        var child: ArrayList<Child> = ArrayList()
) {
    data class Child(
            var acceptTime: String = "",
            var remark: String = ""
    )
}
