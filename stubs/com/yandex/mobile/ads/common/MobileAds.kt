// Stand-in for Yandex Mobile Ads (the SDK is not served; ad services are not rebuilt): the SDK
// starts at once and every ad request ends in its no-fill error.
package com.yandex.mobile.ads.common

import android.content.Context

fun interface InitializationListener {
    fun onInitializationCompleted()
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: InitializationListener) = listener.onInitializationCompleted()
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdRequestError(val code: Int, val description: String) {
    companion object {
        const val NO_FILL = 4
        val noFill get() = AdRequestError(NO_FILL, "Ad request completed successfully, but there are no ads available.")
    }
}

class ImpressionData(val rawData: String)
