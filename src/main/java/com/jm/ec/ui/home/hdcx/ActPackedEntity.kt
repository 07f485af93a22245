package com.jm.ec.ui.home.hdcx

/**
 *<pre>
 *  desc: 活动促销 _常规数据
 * </pre>
 */
data class ActPackedEntity(
    var id: Int = 0,
    //活动价 ，当前价格
    var current_price: String = "",
    var original_price: String = "",
    var child: ArrayList<Child> = ArrayList()//子数据
) {
    /**
     * childId is the value reported by ChildClickListener.onClick, and it stays 0 when unset.
     */
    data class Child(
        //productId
        var childId: Int = 0,
        var quantity: String = "",
        var norms: String = "",
        //通用名
        var general_name: String = "",
        //生产厂家
        var produce_unit: String = "",
        var image: String = "",//商品图片
        var last_date: String = "",
    )
}
