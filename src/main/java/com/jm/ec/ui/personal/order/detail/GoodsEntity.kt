/*
 * Holds one goods line of an order: supplier-submitted price and quantity, spec, unit, expiry,
 * maker, coupon prices, unshipped count, shortage flag and selection state, with prices and counts
 * kept as strings.
 */
package com.jm.ec.ui.personal.order.detail

/**
 * Because showSelect and isSelected are constructor vars, toggling selection changes equals and
 * hashCode; since every parameter has a default, the JVM class also gets a no-argument
 * constructor.
 */
data class GoodsEntity(
    var goodsId: Int = 0, //商品id
    var type: Int = 0,
    var bidPrice: String = "", //供货商提交的价格
    var quantity: String = "",//供货商提交的数量
    var startQuantity: String = "",
    var generalName: String = "",
    var norms: String = "", //规格
    var unit: String = "", //单位
    var image: String = "", //商品图片
    var last_date : String = "", //近效期
    var produce_unit : String = "", //生产厂家
    var showSelect: Boolean = false,
    var isSelected : Boolean = false,
    var coupon_price: String = "", //正常单价
    var discount_coupon_price: String = "", //优惠券最终价格
    var unshipped : String = "", //未发货数
    var back : Int = 0, //是否报缺
    var bidPriceSingle : String = "", //提交的单价
    var bidPriceTotal : String = "", //提交的金额
)
