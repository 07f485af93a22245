package com.jm.core.utils

/**
 * String lists as one comma separated string.
 */
object SaveStringArrayHelper {

    /** The items joined with ","; "" for an empty list. */
    @JvmStatic
    fun list2String(list: List<String>): String = list.joinToString(",")
}
