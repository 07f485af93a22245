package com.jm.ec.ui.home

/**
 * Every property has a default, so the class can be built with no arguments. Prices and stock are
 * strings and must be parsed before doing arithmetic. quantity and for_quantity default to 1, not
 * 0. equals and hashCode cover mutable fields such as checked and num, so changing them alters the
 * hash. copy() shares the same list instances.
 */
data class ShopDetailEntity(
        var id: Int =0,//ID
        var norms: String ="",//规格
        var unit: String ="",  //单位
        var price: String ="", //现价
        var retail_price: String ="", //原价
        var stock: String ="",//库存
        var general_name: String ="",//通用名
        var product_name: String ="", //商品名
        var produce_unit: String ="",  //生产地
        var medium_package: String ="", //中包装
        var number_package: String ="",  //大包装
        val image_list: ArrayList<String> = ArrayList(),//商品图片
        var full:Int = 0, // 满减 0不是 1是
        var for_type:Int = 0, // 1 优惠券 2折扣价格类型
        var for_id:Int = 0, //满减ID或者优惠券ID或折扣价格ID
        var for_intro:String ="",//满减详情
        var for_quantity:Int = 1,//满减购买数量
        var fav:Boolean =false,//是否收藏
        var end_time:Long = 0,//折扣截止日期
        var last_date:String ="",//过期时间
        var full_intr:String ="",// 满减文字说明
        var already:String ="0",//已售多少
        var num:Int = 0, //商品数量
        var tag:String ="",//商品标签
        var tag_type:Int = 0,// 标签类型
        var mall_tag:String ="",//微零售标签
        var mall_desc:String ="",//标签说明
        var erp:String ="",//ERP
        var erp_name:String ="",//ERP名称
        var coupon:String ="",// 有值表示可使用优惠券 无值为不可用
        var discount_price:String ="",//折扣后商品价格  有值表示折扣活动价格，无值为无活动
        var is_separate:Int = 0,// 默认0不可拆包 否则可拆包
        var manual:String ="",//  商品说明书
        var gross:String ="",//毛重
        var margin:String ="",//返利金额
        var del_price:String ="",// 划线价
        var barCode:String ="",//条形码

        var license:String ="",// 批准文号
        var medicalRange:String ="",// 医保范围
        var medicalType:String ="",// 医保类型
        var medicalCode:String ="", // 医保编码
        var basic:String ="", // 基本信息
        var component:String ="", // 具体成分
        var functional:String ="", // 功能主治
        var usage:String ="", // 用法用量

        var promotion_name:String ="",// 前端标签  秒杀/拼团/拼团特卖/优惠购
        var quantity:Int = 1, // 最小起订量
        var checked:Boolean = false, // 是否选中

        var bag_info:String ="",// 箱内详情
        var bargain_desc:String ="",//特价说明
        var integral_desc:String ="", //积分说明
        var batchCode: String = "",//  批号
        val batchCodeArray: ArrayList<BatchCodeMo> = ArrayList(),//商品批号
        var sellingPoint: String = "" ,//商品卖点
        var dateRange: String = "",//有效期

        var isFunds: String = "",
        var network: ArrayList<NetworkMo> = ArrayList(),
        var provinceCount: Int = 0,
        var priceRange: String = "" //省内采购价格区间
) {
        // Nested, not inner, so it holds no reference to the enclosing entity. price is a string,
        // like the outer prices.
        data class NetworkMo(
                var province_id: Int = 0, //省ID
                var province_name: String = "",//省名称
                var network_type_id: Int = 0,//药店类型ID
                var price :String = "",//价格
                var network_type: String = ""//药店类型名称
        )
        // The batch number and expiry date are kept as plain strings.
        data class BatchCodeMo(
                var batchNumber: String = "",//  批号
                var expireDate: String = ""//过期日期
        )
}
