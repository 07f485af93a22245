package com.jm.ec.ui.car

/**
 * 购物车页面折扣实体类
 */
data class PurchaseCarDiscountEntity(
    //满{120}元可用
    var already: Int = 0,
    //已优惠{100}
    var discount: String = "",
    //使用不能使用的所有优惠券
    var total: String = "",
    //可使用优惠券
    var coupon: String = "",
    //商品价格
    var price: String = "",
    //优惠券总金额
    var couponPrice: String = "",
    //优惠券总金额
    var couponTotal: String = "",
    var discountTotal: String = "",
    //差价
    var diff: String = "",
    //下一级
    var nextPrice: String = "",
    //运费
    var freight: String = "",
    //赠送psc
    var sendAmount: String = "",
    // 优惠券id
    var couponId: String = "",
    //item费用
    var item: String = "0.00",
    //control费用
    var control: String = "0.00",
    //发帖费用
    var topic: String = "0.00",
    //tips显示
    var isTips: Int = 0,
    //商品优惠券集合 可能全不选中or单独选中 优惠券金额不能叠加
    var couponList: ArrayList<Coupon> = ArrayList(),
    var identCouponArray: ArrayList<String> = ArrayList(),
) {
    /**
     * One entry of couponList. Money fields such as discount, reduce_money, full_amount and diff
     * are strings, so parse them before comparing or adding. A default-built entry has coupon_type
     * 1 and checked false, which the type list reads as no coupon chosen.
     */
    data class Coupon(
        //1 普通，2优惠券
        var id: Int = 1,
        var coupon_id: Int = 0,
        //优惠券类型，1未选择优惠券 2优惠券未生效 3立减优惠券 4折扣优惠券 5取消优惠券
        var coupon_type: Int = 1,
        //齐套规则
        var tips: String = "",
        var expect: String = "",
        //折扣
        var discount: String = "",
        //减的金额
        var reduce_money: String = "",
        //满
        var full_amount: String = "",
        //开始时间
        var start_time: Long = 0L,
        //结束时间
        var end_time: Long = 0L,
        //0未使用，1使用
        var is_used: Int = 0,
        //是否选中
        var checked: Boolean = false,
        //差价
        var diff: String = "",
        //适用商品
        var goodsInfo: ArrayList<ApplicableItems> = ArrayList(),
    ) {
        /**
         * A goods item the coupon applies to. It holds only the name and image to display.
         */
        data class ApplicableItems(
            var generalName: String = "",
            var image: String = "",
            )
    }
}
