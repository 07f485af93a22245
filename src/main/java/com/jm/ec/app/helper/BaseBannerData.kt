package com.jm.ec.app.helper

/**
 * @Class：BaseBannerData
 * @Description：基础banner数据
 */
open class BaseBannerData(
    var imageUrl: String = ""
)
