package com.jm.ec.ui.qfkx.home.yjtj

/**
 * 汇总列表数据
 */
data class SummaryMo(
    var title: String = "",  // 标题 人员or品牌
    var money: String = "",  // 愿望or业绩
    var distributorName: String = "" // 加盟商名称
)
