/*
 * Adapts an OkHttp response to the update library's download connection. Creator builds its client
 * once and runs each request synchronously in create.
 */
package com.jm.core.utils.update

import com.cretin.www.cretinautoupdatelibrary.interfaces.DownloadConnection
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.InputStream

/**
 * The update download over OkHttp (with the app's client settings: timeouts and retry).
 */
class OkHttp3Connection(private val response: Response) : DownloadConnection {

    override fun getResponseCode() = response.code()

    /**
     * Returns -1 when there is no body or its length is unknown.
     */
    override fun getContentLength() = response.body()?.contentLength() ?: -1L

    override fun getInputStream(): InputStream = response.body()!!.byteStream()

    /**
     * Closing the response releases its connection.
     */
    override fun ending() = response.close()

    class Creator(builder: OkHttpClient.Builder) : DownloadConnection.Creator {
        private val client = builder.build()

        override fun create(url: String): DownloadConnection =
            OkHttp3Connection(client.newCall(Request.Builder().url(url).build()).execute())
    }
}
