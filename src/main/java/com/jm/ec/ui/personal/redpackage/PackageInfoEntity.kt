/*
 * Plain data record for one red packet or coupon, filled from the list response and shown by the
 * list adapter; every field has a default, so missing keys leave those defaults.
 */
package com.jm.ec.ui.personal.redpackage

data class PackageInfoEntity(
    var id: Int = 1,
    var coupon_id: Int = 1,
    var coupon_type: Int = 1,
    var per_number: Int = 1,
    var name: String = "",
    var enjoy_activity: String = "",
    var tips: String = "",
    var state: Int = 0,
    var discount: String = "",
    var reduce_money: String = "",
    var full_amount: String = "",
    var start_date: String = "",
    var end_date: String = "",
    var title: String = "",
    var hasGained: Boolean = false                //是否已领取
)
