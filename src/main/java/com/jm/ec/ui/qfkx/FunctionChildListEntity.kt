/*
 * Holds one feature entry; the adapter shows picId as an image resource and name as its label.
 */
package com.jm.ec.ui.qfkx

data class FunctionChildListEntity(
        /**
         * 图片
         */
        var picId: Int = 0,
        /**
         * 功能名称
         */
        var name: String = "",
        /**
         * 小助手功能的模块是否已开通  true：开通  false：未开通
         */
        var enabled: Boolean = false
)
