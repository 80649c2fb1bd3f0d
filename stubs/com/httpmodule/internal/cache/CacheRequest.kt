// Stand-in for com.httpmodule's OkHttp CacheRequest (the ad SDK's repackaged OkHttp is not served).
package com.httpmodule.internal.cache

interface CacheRequest {
    /** Drops the cache entry being written. */
    fun abort()
}
