/*
 * Models a confirm-order screen that covers several stores. The outer entity holds order-wide
 * coupon, freight and total amounts as strings, plus the store list and the addresses a user can
 * choose from. Each store entry pairs its goods and image strings with a MemberX that holds that
 * store's contact, invoice, totals and discount fields. Fields declared var, such as list,
 * addressList and the MemberX contact and coupon fields, can be reassigned after construction,
 * while the rest stay fixed.
 */
package com.jm.ec.ui.car.confirm.multiple

import com.github.gzuliyujiang.wheelview.contract.TextProvider
import java.io.Serializable

data class MultipleConfirmOrderEntity(
    var list: ArrayList<MultipleStoreEntity> = ArrayList(),
    val coupon: String = "",
    val coupon_total: String = "",
    val freight: String = "",
    val full_coupon: String = "",
    val total: String = "",
    var addressList: ArrayList<AddressInfoEntity> = ArrayList()
) {
    /**
     * member has no default, so every store entry must be built with a MemberX, unlike the list
     * fields, which start empty.
     */
    data class MultipleStoreEntity(
        val goodsList: ArrayList<StoreGoodsEntity> = ArrayList(),
        val imageList: ArrayList<String> = ArrayList(),
        val member: MemberX
    ){
        data class StoreGoodsEntity(
            val for_id: Int = 0,
            val general_name: String = "",
            val goods_id: Int = 0,
            val ident: String = "",
            val image: String = "",
            val member_id: Int = 0,
            val norms: String = "",
            val price: String = "",
            val quantity: Int = 0,
            val stock: Int = 0,
            val type: Int = 0,
            val unit: String = "",
            val produce_unit: String = "",
            val last_date: String = ""
        )

        data class MemberX(
            var address: String = "",
            val company_name: String = "",
            var member_id: Int = 0,
            var contacter: String = "",
            var mobile: String = "",
            var invoice: Int = 0,
            val price_total: String = "",
            val quantity_total: String = "",
            val amount: Int = 0,
            val freight: String = "0.00",
            val total: String = "",
            var coupon_price: String = "",
            var coupon_reduce: String = "",
            var full_reduce: String = "",
            val send_amount1: Int = 0,
            val freight_name: String = "",

            var member_address: Int = 0,
            var message: String = ""
        )
    }

    data class AddressInfoEntity(
        val member_id: Int = 0,
        var address: String = "",
        var contacter: String = "",
        var mobile: String = ""
    ) : Serializable, TextProvider {
        /**
         * Returns address as the label, so a wheel picker built on TextProvider shows each choice
         * by its address text.
         */
        override fun provideText(): String {
            return address
        }
    }
}
