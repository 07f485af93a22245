/*
 * Holds one category's id and name, both defaulting to empty strings.
 */
package com.jm.ec.ui.home

data class HomeClassifyEntity(
    var id:String = "",
    var category_name:String = ""
)
