/*
 * Carries one home icon's image, name, code and link fields, each defaulting to an empty string.
 */
package com.jm.ec.ui.home

data class IconDetailEntity(
    var image: String = "",
    var name: String = "",
    var url_type: String = "",
    var code: String = "",
    var url: String = ""
)
