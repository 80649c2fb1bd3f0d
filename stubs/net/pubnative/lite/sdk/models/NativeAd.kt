// Stand-in for HyBid's native ad model (the SDK is not served); none is ever loaded.
package net.pubnative.lite.sdk.models

import android.content.Context
import android.view.View

interface NativeAd {
    interface Listener {
        fun onAdImpression(nativeAd: NativeAd?, view: View?)
        fun onAdClick(nativeAd: NativeAd?, view: View?)
    }

    val title: String?
    val description: String?
    val callToActionText: String?
    val rating: Int
    val bannerUrl: String?
    val iconUrl: String?
    fun getContentInfo(context: Context): View?
    fun startTracking(view: View?, listener: Listener?)
    fun stopTracking()
}
