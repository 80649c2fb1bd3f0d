/*
 * Defines a chain-style hook around an HTTP call: an interceptor receives the chain, can read its
 * okhttp Request and call proceed with that or another Request to get the HttpResponse, and either
 * step may throw IOException.
 */
package lib.page.core

import java.io.IOException
import okhttp3.Request

interface Interceptor {

    @Throws(IOException::class)
    fun intercept(chain: InterceptorChain): HttpResponse

    interface InterceptorChain {
        fun request(): Request

        @Throws(IOException::class)
        fun proceed(request: Request): HttpResponse
    }
}
