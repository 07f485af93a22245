/*
 * Holds the manager home page data: id, permission and referral fields plus the sectioned feature
 * lists, each starting at zero, an empty string or an empty list.
 */
package com.jm.ec.ui.qfkx

data class ManagerHomeEntity(
        var id: Int = 0,
        /**
         * 数据权限ID
         */
        var dataPermission: Int = 0,
        /**
         * 推荐人名称
         */
        var contacter: String = "",
        /**
         * 推荐注册邀请码
         */
        var inviteCode: String = "",
        /**
         * 部门名称
         */
        var depart: String = "",
        /**
         * 功能列表
         */
        var functionList: ArrayList<FunctionListEntity> = ArrayList()
)
