/*
 * Base for web events: holds a context, action and url, plus a WebDelegate that setDelegate must
 * supply before webView or getDelegate is used.
 */
package com.jm.core.delegates.web.event

import android.content.Context
import android.webkit.WebView
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.delegates.web.WebDelegate

abstract class Event : IEvent {

    private var mDelegate: WebDelegate? = null
    var context: Context? = null
    var action: String? = null
    var url: String? = null


    /**
     * Throws a NullPointerException if no delegate has been set.
     */
    val webView: WebView
        get() = mDelegate!!.webView

    fun getDelegate(): ZenriRioDelegate? {
        return mDelegate as ZenriRioDelegate?
    }

    fun setDelegate(delegate: WebDelegate?) {
        mDelegate = delegate
    }
}
