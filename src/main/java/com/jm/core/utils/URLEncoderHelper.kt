package com.jm.core.utils

import java.net.URLEncoder

object URLEncoderHelper {

    /** UTF-8 URL encoding (e.g. for a redirect_uri or state parameter). */
    @JvmStatic
    fun toURLEncoded(s: String): String = URLEncoder.encode(s, "UTF-8")
}
