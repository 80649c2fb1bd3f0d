// Stand-in for the Mobwith banner (the SDK is not served; ad services are not rebuilt): an empty
// view whose every load ends in the SDK's no-ad result, so the banner waterfall moves on.
package com.mobwith.sdk

import android.content.Context
import android.widget.FrameLayout
import com.mobwith.sdk.callback.iBannerCallback

class MobwithBannerView(context: Context) : FrameLayout(context) {
    var bannerUnitId: String? = null
        private set
    private var listener: iBannerCallback? = null

    fun setBannerUnitId(unitId: String?): MobwithBannerView = apply { bannerUnitId = unitId }

    fun setAdListener(listener: iBannerCallback?) {
        this.listener = listener
    }

    fun loadAd() {
        listener?.onLoadedAdInfo(false, NO_AD)
    }

    fun destroyAd() {
        listener = null
        removeAllViews()
    }

    companion object {
        const val NO_AD = "NO_AD"
    }
}
