package com.jm.ec.ui.home

import com.jm.ec.app.helper.BaseBannerData

/**
 *  @param code  专题详细 code
 *  @param url  url 公告 类型
 */
class BannerData constructor(
    imageUrl: String = "",
    var url_type: String = "",
    var code: String = "",
    var url: String = "",
    var name: String = "",
    var backgroundColor: String = "#ffffff"
) : BaseBannerData(imageUrl)
