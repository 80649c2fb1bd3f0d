// Stand-in for PubMatic OpenWrap (the SDK is not served; ad services are not rebuilt): the SDK
// starts at once and every ad request ends in its "no ads available" error.
package com.pubmatic.sdk.common

import android.content.Context
import com.pubmatic.sdk.common.models.POBApplicationInfo

object OpenWrapSDK {
    enum class LogLevel { All, Off }

    var applicationInfo: POBApplicationInfo? = null
        private set

    @JvmStatic
    fun setLogLevel(level: LogLevel) {}

    @JvmStatic
    fun setApplicationInfo(info: POBApplicationInfo) {
        applicationInfo = info
    }

    @JvmStatic
    fun initialize(context: Context, config: OpenWrapSDKConfig, listener: OpenWrapSDKInitializer.Listener) = listener.onSuccess()
}

class OpenWrapSDKConfig private constructor(val publisherId: String, val profileIds: List<Int>) {
    class Builder(private val publisherId: String, private val profileIds: List<Int>) {
        fun build() = OpenWrapSDKConfig(publisherId, profileIds)
    }
}

object OpenWrapSDKInitializer {
    interface Listener {
        fun onSuccess()
        fun onFailure(error: POBError)
    }
}

class POBError(val errorCode: Int, val errorMessage: String) {
    companion object {
        const val NO_ADS_AVAILABLE = 1002
        val noAds get() = POBError(NO_ADS_AVAILABLE, "No ads available")
    }
}

class POBAdSize(val adWidth: Int, val adHeight: Int) {
    companion object {
        @JvmField val BANNER_SIZE_320x50 = POBAdSize(320, 50)
        @JvmField val BANNER_SIZE_300x250 = POBAdSize(300, 250)
    }
}
