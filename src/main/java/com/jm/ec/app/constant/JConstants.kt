/*
 * Holds shared string constants: server result codes compared against replies, keys naming which
 * delegate to enter, and two page addresses built by appending paths to JApi.ROOT_URL.
 */
package com.jm.ec.app.constant

/**
 * @desc 通用常量
 */
class JConstants {
    companion object {
        const val LOGIN_TIME_OUT = "400"
        const val OK = "200"

        const val ENTER_PURCHASE_CAR_DELEGATE = "ENTER_PURCHASE_CAR_DELEGATE"
        const val ENTER_FAST_PURCHASE_DELEGATE = "ENTER_FAST_PURCHASE_DELEGATE"
        const val ENTER_PERSONAL_MANAGER_DELEGATE = "ENTER_PERSONAL_MANAGER_DELEGATE"
        const val ENTER_HOME_PAGE_DELEGATE = "ENTER_HOME_PAGE_DELEGATE"

        val USER_AGREEMENT_URL: String = JApi.ROOT_URL + "/v1/new-agreement"
        val PRIVATE_SECRET_URL: String = JApi.ROOT_URL + "/v1/new-policy"
    }
}
