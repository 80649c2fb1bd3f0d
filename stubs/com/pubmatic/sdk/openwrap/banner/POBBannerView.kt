// Stand-in for the PubMatic OpenWrap banner (the SDK is not served): an empty view whose loads end
// in the SDK's "no ads available" error.
package com.pubmatic.sdk.openwrap.banner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.pubmatic.sdk.common.POBAdSize
import com.pubmatic.sdk.common.POBError

class POBBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var listener: POBBannerViewListener? = null

    constructor(context: Context, publisherId: String, profileId: Int, adUnitId: String, vararg sizes: POBAdSize) : this(context)

    abstract class POBBannerViewListener {
        open fun onAdReceived(view: POBBannerView) {}
        open fun onAdFailed(view: POBBannerView, error: POBError) {}
        open fun onAppLeaving(view: POBBannerView) {}
        open fun onAdOpened(view: POBBannerView) {}
        open fun onAdClosed(view: POBBannerView) {}
        open fun onAdClicked(view: POBBannerView) {}
    }

    fun init(publisherId: String, profileId: Int, adUnitId: String, size: POBAdSize) {}

    fun init(publisherId: String, profileId: Int, adUnitId: String, sizes: Array<POBAdSize>) {}

    fun setListener(listener: POBBannerViewListener?) {
        this.listener = listener
    }

    /**
     * Fails at once, inside this call, with the no-ads error, whereas the OpenWrap banner sends an
     * ad request and reports the result later.
     */
    fun loadAd() {
        listener?.onAdFailed(this, POBError.noAds)
    }

    fun destroy() {
        listener = null
    }
}
