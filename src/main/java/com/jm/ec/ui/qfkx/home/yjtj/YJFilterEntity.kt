/*
 * A filter option for a wheel picker: the picker shows its title, and each option carries nested
 * child id and title pairs.
 */
package com.jm.ec.ui.qfkx.home.yjtj

import ando.widget.wheelview.IPickerViewData

import java.util.ArrayList

data class YJFilterEntity(
    var id : Int = 0,
    var title: String = "",
    var child: ArrayList<Child> = arrayListOf()
) : IPickerViewData {
    override fun getPickerViewText(): String {
        return title
    }

    data class Child(
        var id: Int = 0,    // 加盟商Id
        var title: String = "" // 加盟商名称
    )
}
