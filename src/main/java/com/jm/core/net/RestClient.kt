/*
 * Sends one GET, form POST or multipart upload through OkHttp and answers on the main thread.
 * RestClientBuilder supplies the url, params, optional file, loader context and callbacks. request
 * may show ZenriRioLoader and then queues the call. answer stops the loader and picks one
 * callback: success for 2xx bodies, error for other codes, failure on network or body-read errors.
 */
package com.jm.core.net

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.jm.core.app.ConfigKeys
import com.jm.core.app.ZenriRio
import com.jm.core.loader.ZenriRioLoader
import com.jm.core.net.callback.IError
import com.jm.core.net.callback.IFailure
import com.jm.core.net.callback.ISuccess
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * One HTTP request on OkHttp with the interceptors of [ConfigKeys.INTERCEPTOR]. Answers arrive on
 * the main thread: success(body) on 2xx, error(code, message) on other codes, failure() when no
 * answer came. A relative url is put under [ConfigKeys.API_HOST].
 */
class RestClient internal constructor(
    private val url: String,
    private val params: Map<String, Any?>,
    private val file: File?,
    private val loader: Context?,
    private val success: ISuccess?,
    private val failure: IFailure?,
    private val error: IError?
) {

    companion object {
        @JvmStatic
        fun builder() = RestClientBuilder()

        /**
         * Moves OkHttp's background answers onto the main thread.
         */
        private val MAIN = Handler(Looper.getMainLooper())

        private val BASE = OkHttpClient()

        /** The shared client with the interceptors configured now (a later configure() still counts). */
        private fun client(): OkHttpClient {
            // newBuilder shares BASE's connection pool and dispatcher, so building a client per
            // request stays cheap.
            val builder = BASE.newBuilder()
            @Suppress("UNCHECKED_CAST")
            (ZenriRio.getConfigurations()[ConfigKeys.INTERCEPTOR] as? List<Interceptor>)
                ?.forEach { builder.addInterceptor(it) }
            return builder.build()
        }
    }

    /**
     * Any url beginning with http, https included, is used as it is; HttpUrl.get throws
     * IllegalArgumentException on a malformed result.
     */
    private fun fullUrl(): HttpUrl = HttpUrl.get(
        if (url.startsWith("http")) url else ZenriRio.getApiHost() + url
    )

    fun get() {
        val httpUrl = fullUrl().newBuilder()
        // A null param value is sent as an empty string, here and in post and upload.
        params.forEach { (k, v) -> httpUrl.addQueryParameter(k, v?.toString() ?: "") }
        request(Request.Builder().url(httpUrl.build()).get())
    }

    fun post() {
        val body = FormBody.Builder()
        params.forEach { (k, v) -> body.add(k, v?.toString() ?: "") }
        request(Request.Builder().url(fullUrl()).post(body.build()))
    }

    /** Multipart: the file as part "file", the params as form fields. */
    fun upload() {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        params.forEach { (k, v) -> body.addFormDataPart(k, v?.toString() ?: "") }
        file?.let {
            body.addFormDataPart("file", it.name, RequestBody.create(MediaType.get("multipart/form-data"), it))
        }
        request(Request.Builder().url(fullUrl()).post(body.build()))
    }

    private fun request(request: Request.Builder) {
        // The loader appears before the call is queued and is closed in answer.
        loader?.let { ZenriRioLoader.showLoading(it) }
        client().newCall(request.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                answer { failure?.onFailure() }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = try {
                    // A missing body reads as an empty string; a read error is handled as a
                    // network failure.
                    response.body()?.string() ?: ""
                } catch (e: IOException) {
                    return onFailure(call, e)
                }
                answer {
                    if (response.isSuccessful) success?.onSuccess(body)
                    else error?.onError(response.code(), response.message())
                }
            }
        })
    }

    private fun answer(action: () -> Unit) {
        MAIN.post {
            // stopLoading closes every open loader, including those of other requests still
            // running.
            if (loader != null) ZenriRioLoader.stopLoading()
            action()
        }
    }
}
