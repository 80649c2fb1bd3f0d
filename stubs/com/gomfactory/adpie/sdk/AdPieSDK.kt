// Stand-in for AdPie (the SDK is not served; ad services are not rebuilt): the SDK starts, and
// every ad request ends in its no-fill error.
package com.gomfactory.adpie.sdk

import android.content.Context
import com.gomfactory.adpie.sdk.nativeads.NativeAdView
import com.gomfactory.adpie.sdk.nativeads.NativeAdViewBinder

class AdPieSDK private constructor() {
    var mediaId: String? = null
        private set

    fun initialize(context: Context, mediaId: String) {
        this.mediaId = mediaId
    }

    fun isInitialized() = mediaId != null

    companion object {
        private val instance = AdPieSDK()

        @JvmStatic
        fun getInstance() = instance
    }
}

object AdPieError {
    const val NO_FILL = 100
}

class NativeAd(val context: Context, val binder: NativeAdViewBinder) {
    interface AdListener {
        fun onAdLoaded(adView: NativeAdView?)
        fun onAdFailedToLoad(errorCode: Int)
        fun onAdShown()
        fun onAdClicked()
    }

    private var listener: AdListener? = null
    var slotId: String? = null
        private set

    fun setSlotId(id: String?) {
        slotId = id
    }

    fun setAdListener(listener: AdListener?) {
        this.listener = listener
    }

    fun loadAd() {
        listener?.onAdFailedToLoad(AdPieError.NO_FILL)
    }

    fun destroy() {
        listener = null
    }
}
