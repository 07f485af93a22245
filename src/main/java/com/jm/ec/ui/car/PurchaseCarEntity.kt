/*
 * Mutable data model for a purchase cart: each PurchaseCarEntity groups cart lines in child, along
 * with gift and send data in sendInfo and send_list. Each Child holds one line's goods, quantity,
 * stock, gift, separate-box and batch fields. Every field has a default, so both classes can be
 * built with no arguments.
 */
package com.jm.ec.ui.car

/**
 * Prices and money totals are Strings, so callers must parse them before doing arithmetic. The
 * default lists are created anew for each instance, but copy() reuses the same ArrayList
 * references. Every property is a constructor var, so equals and hashCode follow current values,
 * and changing a field after using the object as a hash key makes it unfindable.
 */
data class PurchaseCarEntity(

    // 是否选中
    var isSelected :Boolean = true,

    var name : String =  "",
    var type : String =  "",
    var current_price : String =  "",
    var full_intro : String =  "",
    var full_id : Int = 0,
    var gifts : Int = 0,
    var sendImage : String =  "",
    var sendFlag : Int = 0,
    var showFlag : Int = 1,
    var sendInfo : ArrayList<SendInfoEntity> =  arrayListOf<SendInfoEntity>(),
    var child : ArrayList<Child> = arrayListOf<Child>(),

    var show : Boolean = true,
    var amount : String =  "",
    var send_money : String =  "",
    var total_money : String =  "",
    var send_list : ArrayList<SendListEntity> =  arrayListOf<SendListEntity>(),
    var isSend : Boolean = false,
    var wayId : Int = 0
) {


    /**
     * Nested, not inner, so a Child holds no reference to its owning PurchaseCarEntity. It starts
     * selected, with quantity, stock and num at 0. The bag_ fields only carry data, and nothing
     * here ties them to is_separate.
     */
    data class    Child(

             var ident : String ="",

     var couponFlag: Boolean = false,
     var isFunds: String ="",

     var goods_id : Int =  0,

     var gifts : Int =  0,

     var quantity : Int = 0,

     var start_quantity : Int = 0,

     var type : Int = 0,

     var for_id : Int = 0,

              var norms   :String =  "",
              var unit  : String  = "",
              // 商品价格
              var price  : String  = "",
              var general_name  : String  = "",
              var produce_unit  : String  = "",
              var image  : String  = "",
              var itemQuantity  : String  = "",
     // 是否选中
              var isSelected  :Boolean = true,

              var last_date : String ="",
      
              var stock : Int = 0,

              var num : Int = 0,

              var sendGoodsId : Int = 0,

              var sendGoodsImage  : String  = "",

              var sendGoodsName  : String  = "",

              var sendGoodsUnit  : String  = "",

              var sendGoodsQuantity  : String  = "",

              var sendIntro  : String  = "",

              var tag  : String  = "",

              var mall_tag  : String  = "",

              var mall_desc  : String  = "",
    // ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝分箱============
    // 是否分箱
              var is_separate : Int = 0,
              // 分箱描述
              var bag_info_desc  : String  = "",
              // 分箱物品图片
              var bag_image  : String  = "",
              // 分箱物品id
              var bag_goods_id : Int = 0,
              // 分箱物品名称
              var bag_general_name  : String  = "",
              // 分箱物品单位
              var bag_norms  : String  = "",
              // 分箱物品数量
              var bag_quantity : Int = 0,
    // ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝

              var bargain_desc   : String  = "",
    // 积分商城
              var integral_desc   : String  = "",
    // 批号
              var batchCode  : String  = ""


)


}
