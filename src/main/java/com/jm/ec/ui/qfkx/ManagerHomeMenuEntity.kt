/*
 * Wraps one row for the icon adapter. The private constructor fixes the type, so rows come only
 * from the factories. header sets headerTitle and menu sets child. placeholder gives a menu row
 * whose child stays null, and footer carries no data.
 */
package com.jm.ec.ui.qfkx

import com.chad.library.adapter.base.entity.MultiItemEntity

class ManagerHomeMenuEntity private constructor(private val type: Int) : MultiItemEntity {
    var headerTitle: String = ""

    var child: FunctionChildListEntity? = null

    override fun getItemType(): Int = type

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_MENU = 1
        const val TYPE_FOOTER = 2

        fun header(title: String) = ManagerHomeMenuEntity(TYPE_HEADER).also {
            it.headerTitle = title
        }

        fun menu(child: FunctionChildListEntity) = ManagerHomeMenuEntity(TYPE_MENU).also {
            it.child = child
        }

        fun placeholder() = ManagerHomeMenuEntity(TYPE_MENU)

        fun footer() = ManagerHomeMenuEntity(TYPE_FOOTER)
    }
}
