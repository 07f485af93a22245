/*
 * Gathers the parts of one request; build hands them to RestClient, whose get, post or upload then
 * sends it.
 */
package com.jm.core.net

import android.content.Context
import com.jm.core.net.callback.IError
import com.jm.core.net.callback.IFailure
import com.jm.core.net.callback.ISuccess
import java.io.File

/**
 * Collects one request for [RestClient]; every setter returns the builder.
 */
class RestClientBuilder internal constructor() {

    private var url: String? = null
    /**
     * Keeps insertion order, and a repeated key replaces its value. build passes this same map, so
     * later params calls also change the built client.
     */
    private val params = LinkedHashMap<String, Any?>()
    private var file: File? = null
    private var loader: Context? = null
    private var success: ISuccess? = null
    private var failure: IFailure? = null
    private var error: IError? = null

    fun url(url: String?) = apply { this.url = url }

    fun params(key: String, value: Any?) = apply { params[key] = value }

    fun params(params: Map<String, Any?>) = apply { this.params.putAll(params) }

    fun file(file: File?) = apply { this.file = file }

    /** Shows the loader on this context while the request runs. */
    fun loader(context: Context?) = apply { loader = context }

    fun success(success: ISuccess) = apply { this.success = success }

    fun failure(failure: IFailure) = apply { this.failure = failure }

    fun error(error: IError) = apply { this.error = error }

    /**
     * url!! throws NullPointerException if url was never set or was set to null.
     */
    fun build() = RestClient(url!!, params, file, loader, success, failure, error)
}
