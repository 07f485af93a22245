/*
 * Groups feature entries under one section title; the entry list starts empty.
 */
package com.jm.ec.ui.qfkx

data class FunctionListEntity(
        /**
         * 主标题名称
         */
        var name: String = "",
        /**
         * 功能列表
         */
        var functionChildList: ArrayList<FunctionChildListEntity> = ArrayList()
)
