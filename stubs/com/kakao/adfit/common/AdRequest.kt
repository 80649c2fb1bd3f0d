// Stand-in for Kakao AdFit's ad request machinery (the SDK is not served). A request is a plain
// HTTP GET; the answer is {"id", "options", "ads": [...]}, each ad read by the request's parser.
// The server address comes from a setting (see AdUrlBuilder), so requests go to a local stand-in.
package com.kakao.adfit.common

import com.kakao.adfit.ads.AdException
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** The ads of one response, with the response's id and options. */
class AdResponse<T>(val id: String, val ads: List<T>, val options: ResponseOptions)

/** Builds a request for [count] ads of [C]'s ad unit. */
abstract class AdRequestFactory<T, C> {
    @Throws(AdException::class)
    abstract fun createRequest(
        config: C,
        count: Int,
        onResponse: (AdResponse<T>) -> Unit,
        onError: (Int, String?, ResponseOptions) -> Unit
    ): AdRequest<T>
}

open class AdRequest<T>(
    val url: String,
    private val parser: (JSONObject) -> T?,
    val count: Int,
    private val headers: Map<String, String>,
    private val onResponse: (AdResponse<T>) -> Unit,
    private val onError: (Int, String?, ResponseOptions) -> Unit
) {
    /** Sends the request on the calling thread and reports the outcome to one of the callbacks. */
    fun execute() {
        val none = ResponseOptions(null, false, 0L)
        val body = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            headers.forEach { (k, v) -> connection.setRequestProperty(k, v) }
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            val code = connection.responseCode
            if (code != HttpURLConnection.HTTP_OK) {
                connection.disconnect()
                return onError(code, "HTTP $code", none)
            }
            connection.inputStream.bufferedReader().use { it.readText() }.also { connection.disconnect() }
        } catch (e: Exception) {
            return onError(ERROR_NETWORK, e.message, none)
        }
        val json = try {
            JSONObject(body)
        } catch (e: Exception) {
            return onError(ERROR_PARSE, e.message, none)
        }
        val options = ResponseOptions.from(json.optJSONObject("options"))
        val list = json.optJSONArray("ads")
        val ads = (0 until (list?.length() ?: 0)).mapNotNull { i -> list?.optJSONObject(i)?.let(parser) }
        if (ads.isEmpty()) return onError(ERROR_NO_AD, "no ad", options)
        onResponse(AdResponse(json.optString("id"), ads.take(count), options))
    }

    companion object {
        const val TIMEOUT_MS = 5000
        const val ERROR_NETWORK = -1
        const val ERROR_PARSE = -2
        const val ERROR_NO_AD = 302
    }
}
