// Stand-in for HyBid's banner views (the SDK is not served): empty views whose loads end in the
// SDK's load-failure callback.
package net.pubnative.lite.sdk.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import net.pubnative.lite.sdk.HyBidError
import net.pubnative.lite.sdk.models.AdSize

open class PNAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    interface Listener {
        fun onAdLoaded()
        fun onAdLoadFailed(error: Throwable?)
        fun onAdImpression()
        fun onAdClick()
    }

    var adSize: AdSize = AdSize.SIZE_320x50
    private var listener: Listener? = null

    fun load(zoneId: String?, listener: Listener?) {
        this.listener = listener
        listener?.onAdLoadFailed(HyBidError.noFill)
    }

    fun destroy() {
        listener = null
    }
}

class HyBidMRectAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : PNAdView(context, attrs)
