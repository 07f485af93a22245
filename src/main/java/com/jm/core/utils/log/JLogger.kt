package com.jm.core.utils.log

import com.orhanobut.logger.Logger

/**
 * The app's log, over the orhanobut Logger that Configurator sets up.
 */
object JLogger {

    @JvmStatic
    fun json(json: String?) = Logger.json(json)

    @JvmStatic
    fun e(msg: String?) = Logger.e(msg ?: "null")

    @JvmStatic
    fun e(tag: String, msg: String?) = Logger.t(tag).e(msg ?: "null")

    @JvmStatic
    fun d(tag: String, msg: String?) = Logger.t(tag).d(msg ?: "null")

    @JvmStatic
    fun w(tag: String, msg: String) = Logger.t(tag).w(msg)
}
