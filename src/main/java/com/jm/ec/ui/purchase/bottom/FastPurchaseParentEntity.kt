/*
 * Holds a parent tag and its child tags; isOpen controls whether the children show, and isSelected
 * controls each child's colour.
 */
package com.jm.ec.ui.purchase.bottom

/***
 *@description 父标签Entity
 */
data class FastPurchaseParentEntity(
    var parentName: String = "",
    var parentId: String = "",
    var child: ArrayList<Child> = arrayListOf(),
    var isOpen: Boolean = false
) {

    data class Child(
        var childName: String = "",
        var childId: String = "",
        var isSelected: Boolean = false
    )


}
