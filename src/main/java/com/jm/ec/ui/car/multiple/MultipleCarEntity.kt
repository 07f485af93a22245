/*
 * Models a shopping cart as nested data classes. The cart holds a list of stores. Each store holds
 * activity groups of goods, optional gift items and its own member details. The cart also carries
 * one coupon block with its own coupon list. Money values are held as Strings, so any arithmetic
 * must parse them first. Only fields declared var, such as the selection flags, gift and bag texts
 * and the store reduction texts, can change after construction. A store's MemberX defaults
 * member_id to 999 and isSelected to true, and each StoreGoodsEntity also starts selected. Because
 * these are data classes, copy() duplicates only the top level, so the ArrayList fields stay
 * shared between an original and its copy.
 */
package com.jm.ec.ui.car.multiple

/**
 *
 * Description : 购物车实体类
 */
data class MultipleCarEntity(
    //列表数据
    var list: ArrayList<MultipleStoreEntity> = arrayListOf(),
    val coupon: String = "",
    val coupon_total: String = "",
    val freight: String = "",
    val full_coupon: String = "",
    val total: String = "",
    val couponArray: CouponArrayEntity
) {

    //商铺对象
    data class MultipleStoreEntity(
        //店铺商品数据
        val activityList: ArrayList<StoreActivityEntity> = arrayListOf(),
        //店铺信息
        val member: MemberX
    ) {

        //赠品活动信息
        data class StoreActivityEntity(
            val activity_total: String = "",
            // 商品数据
            val goodsList: ArrayList<StoreGoodsEntity> = arrayListOf(),
            val price_total: String = "",
            val title: String = "",
            val flag: Int = 0,
            val gifts: Int = 0,
            val sendImage: String = "",
            val sendName: String = "",
            val sendDesc: String = "",
            val full_promotion_id: Int = 0,
            val full_court_coupon_type: Int = 0,
            val coupon_flag: Int = 0,
            val amount: String = "0.00",
            val fullAmount: String = "0.00",
            val sendAmount: String = "0.00",
            val way_id: Int = 0,
            val sendGoodsList: ArrayList<SendGoodsEntity> = arrayListOf(),
            val sendQuantity: String = "",
            val sendGeneralName: String = "",
            val sendNorms: String = "",
            val sendGoodsId: Int = 0
        ) {

            // 店铺商品数据
            data class StoreGoodsEntity(
                val desc: String = "",
                val gifts: Int = 0,
                val for_id: Int = 0,
                val general_name: String = "",
                val goods_id: Int = 0,
                //金额方案的Key
                val ident: String = "",
                var couponFlag: Boolean = false,
                val image: String = "",
                val member_id: Int = 0,
                val norms: String = "",
                val price: String = "",
                val quantity: Int = 0,
                val stock: Int = 0,
                val type: Int = 0,
                val unit: String = "",
                val produce_unit: String = "",
                val last_date: String = "",
                // 是否选中
                var isSelected: Boolean = true,
                var sendGoodsImage: String = "",
                var sendGoodsName: String = "",
                var sendGoodsUnit: String = "",
                var sendGoodsQuantity: String = "",
                var sendIntro: String = "",
                var sendGoodsPrice: String = "",
                val sendGoodsId: Int = 0,
                var bag_info_desc: String = "",
                var bag_image: String = "",
                var bag_goods_id: Int = 0,
                var bag_general_name: String = "",
                var bag_norms: String = "",
                var bag_quantity: Int = 0,
                var bargain_desc: String = "",
                var integral_desc: String = "",
                var batchCode: String = ""
            )

            //局部赠品商品对象
            data class SendGoodsEntity(
                var norms: String = "",
                var generalName: String = "",
                var image: String = "",
                var quantity: String = "",
                var id: Int = 0
            )
        }

        //店铺信息
        data class MemberX(
            val address: String = "",
            val company_name: String = "",
            val member_id: Int = 999,
            val parent_member_id: Int = 0,
            // 店铺是否选中
            var isSelected: Boolean = true,
            val price_total: String = "",
            val original_price_total: String = "",
            var coupon_price: String = "",
            // 满减
            var full_reduce: String = "",
            // 优惠券
            var coupon_reduce: String = ""
        )

    }


    /**
     * Holds the coupon block for the whole cart. It has no default in MultipleCarEntity, so every
     * cart must be built with one, while each of its own fields defaults to an empty string, zero
     * or an empty list. Its CouponEntity items default id, coupon_id and coupon_type to 1 rather
     * than 0. All their fields are var, so a coupon can be marked checked in place. Two blocks
     * compare equal only when their coupon lists match element by element.
     */
    data class CouponArrayEntity(
        //要减去的金额
        val amount: String = "",
        //满减差值
        val diff: String = "",
        //要显示的金额
        val price: String = "",
        //要承担的金额
        val reduce: String = "",
        val couponId: Int = 0,
        val list: ArrayList<CouponEntity> = arrayListOf()
    ) {

        //优惠卷对象
        data class CouponEntity(
            //编号
            var id: Int = 1,
            var coupon_id: Int = 1,
            var coupon_type: Int = 1,
            var tips: String = "",
            //失效时间
            var expect: String = "",
            //优惠额度
            var discount: String = "",
            //优惠说明
            var reduce_money: String = "",
            var full_amount: String = "",
            var start_time: Long = 0L,
            var end_time: Long = 0L,
            //是否已使用
            var is_used: Int = 0,
            //是否选中
            var checked: Boolean = false,
            //差额计算
            var diff: String = "",
            //可用的商品信息
            var goodsInfo: ArrayList<ApplicableItemss> = arrayListOf()
        ) {

            /**
             * Holds the name and image of an item that a coupon lists as applicable. Both fields
             * default to empty strings, so two instances built without arguments are equal under
             * data-class equality and have the same hashCode.
             */
            data class ApplicableItemss(
                var generalName: String = "",
                var image: String = ""
            )
        }

    }

}
