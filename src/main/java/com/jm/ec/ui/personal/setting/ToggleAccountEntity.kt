/*
 * One selectable account row with display fields, login token and store flag.
 */
package com.jm.ec.ui.personal.setting

data class ToggleAccountEntity(
        var name: String = "",
        var address: String = "",
        var token: String = "",
        var mold: String = "",
        var isMain: Boolean = false
)
