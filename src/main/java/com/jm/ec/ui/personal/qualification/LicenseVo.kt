/*
 * Holds one license entry's type, image address and display name, each defaulting to empty.
 */
package com.jm.ec.ui.personal.qualification

data class LicenseVo(
    var type: String = "",
    var img: String = "",
    var name: String = ""
)
