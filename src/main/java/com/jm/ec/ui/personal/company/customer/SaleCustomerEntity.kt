/*
 * All fields are mutable and have defaults, so a no-argument instance holds empty strings and
 * zeros. Both customer list adapters read it.
 */
package com.jm.ec.ui.personal.company.customer

data class SaleCustomerEntity(
        var id: Int = 0,
        var mobile: String = "",
        var shopName: String = "",
        var contract: String = "",
        var token: String = "",
        var distributorName: String = "",
        var moldName: String = "",
        var member_mold: Int = 0,
        var totalQuantity:String="",
        var totalAmount:String="",
        var prevYearAmount:String="",
         var prev_year_total:String=""

)
