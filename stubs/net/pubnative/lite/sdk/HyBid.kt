// Stand-in for Verve/PubNative HyBid (the SDK is not served; ad services are not rebuilt): the SDK
// starts, and every ad request ends in its load-failure callback.
package net.pubnative.lite.sdk

import android.app.Application

object HyBid {
    var appToken: String? = null
        private set

    @JvmStatic
    fun initialize(appToken: String?, application: Application) {
        this.appToken = appToken
        initialized = true
    }

    private var initialized = false

    @JvmStatic
    fun isInitialized() = initialized
}

class HyBidError(message: String) : Exception(message) {
    companion object {
        val noFill get() = HyBidError("No fill")
    }
}
