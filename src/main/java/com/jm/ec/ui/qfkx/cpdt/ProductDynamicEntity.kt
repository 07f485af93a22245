/*
 * Holds one product-change record with its name, spec, maker, expected arrival date, remark and
 * change type name, each defaulting to zero or empty.
 */
package com.jm.ec.ui.qfkx.cpdt

data class ProductDynamicEntity(var id: Int = 0,
                                var productName: String = "",
                                var productSpec: String = "",
                                var manufacturer: String = "",
                                var expectedArrivalDate: String = "",
                                var remark: String = "",
                                var dynamicTypeName: String = "")
