/*
 * Holds a titled section with an id and a type, plus a list of goods and a list of icons; every
 * field defaults to empty or zero.
 */
package com.jm.ec.ui.home

data class ControllerShopEntity
constructor(
    var title: String = "",
    var id: Int = 0,
    var type: Int = 0,
    var goods: ArrayList<ShopDetailEntity> = ArrayList(),
    var item: ArrayList<IconDetailsEntity> = ArrayList()
) {
    // An icon entry carries the same link fields as BannerData: url_type, code and url.
    data class IconDetailsEntity(
        var image: String = "",
        var name: String = "",
        var url_type: String = "",
        var code: String = "",
        var url: String = ""
    )
}
