/*
 * One message row: drawable resource id for icon, plus label.
 */
package com.jm.ec.ui.home.message.list

data class MessageListEntity(
        var pic: Int = 0,
        var text: String = "",
)
