// Stand-in for the Taboola SDK's light network library (the SDK is not served): plain GETs over
// HttpURLConnection for the SDK's image downloads (lib.page.core's ImageDownloader / ImageDownloadListener).
package com.taboola.lightnetwork.protocols.http

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class HttpResponse(@JvmField val mCode: Int, @JvmField val mMessageAsBytes: ByteArray?)

class HttpError(@JvmField val mCode: Int, @JvmField val mMessage: String?) {
    override fun toString() = "HttpError(code=$mCode, message=$mMessage)"
}

class HttpManager {
    interface NetworkResponse {
        fun onResponse(httpResponse: HttpResponse?)
        fun onError(httpError: HttpError)
    }

    /** Runs a GET on the calling thread; a status of 400 or more, or a failed connection, ends in onError. */
    fun get(url: String, response: NetworkResponse) {
        val connection = try {
            URL(url).openConnection() as HttpURLConnection
        } catch (e: IOException) {
            response.onError(HttpError(-1, e.message))
            return
        }
        try {
            val code = connection.responseCode
            if (code >= 400) {
                response.onError(HttpError(code, connection.responseMessage))
            } else {
                response.onResponse(HttpResponse(code, connection.inputStream.use { it.readBytes() }))
            }
        } catch (e: IOException) {
            response.onError(HttpError(-1, e.message))
        } finally {
            connection.disconnect()
        }
    }
}
