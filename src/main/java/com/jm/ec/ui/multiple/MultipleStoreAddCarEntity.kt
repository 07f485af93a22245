package com.jm.ec.ui.multiple

/**
 * @param memberId 会员id
 * @param companyName 企业名称
 * @param companyPerson 联系人
 * @param disabled 是否是无效商品
 * @param isSelected  默认不选中
 * @param quantity 购买数量，默认为1
 * */
data class MultipleStoreAddCarEntity(
        var memberId: Int = 0,
        var companyName: String = "",
        var companyPerson: String = "",
        var disabled: Boolean = false,
        var already: Int=0,
        var isSelected: Boolean = false,
        var quantity: Int = 1
)
