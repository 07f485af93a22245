package com.jm.ec.ui.login

/**
 * PackageName : com.jm.ec.ui.login
 */
data class QFSelectEntity(
    var token: String = "",
    var mold: String = "",
)
