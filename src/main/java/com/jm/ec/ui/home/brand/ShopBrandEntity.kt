/*
 * Holds one brand's id, image and title, each defaulting to an empty string.
 */
package com.jm.ec.ui.home.brand

data class ShopBrandEntity(
    var id: String = "",
    var image: String= "",
    var title: String="",
) {
}
