// Stand-in for the Mobon banner (the SDK is not served; ad services are not rebuilt): an empty view
// whose every load ends in the SDK's no-ad result, so the banner waterfall moves on.
package com.mobon.sdk

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import com.mobon.sdk.callback.iBannerCallback
import lib.page.core.MobonRequestManager

class RectBannerView(context: Context, val bannerType: String) : FrameLayout(context) {
    /** The banner's unit id. */
    @JvmField var p: String? = null
    /** The banner's image requests and the image view they fill (BannerImageLoader). */
    @JvmField val E = MobonRequestManager(this)
    @JvmField val b = ImageView(context)
    private var listener: iBannerCallback? = null
    private var prepared = false

    fun setAdListener(listener: iBannerCallback?) {
        this.listener = listener
    }

    /** Readies the view for loading. */
    fun k() {
        prepared = true
    }

    /** Loads an ad: none is served. */
    fun h() {
        listener?.onLoadedAdInfo(false, if (prepared) NO_AD else NOT_READY)
    }

    /** Destroys the view. */
    fun g() {
        listener = null
        removeAllViews()
    }

    companion object {
        const val NO_AD = "NO_AD"
        const val NOT_READY = "NOT_READY"
    }
}
