// Stand-in for HyBid native ad requests (the SDK is not served): every request ends in the SDK's
// load-failure callback, so no NativeAd is ever made.
package net.pubnative.lite.sdk.request

import net.pubnative.lite.sdk.HyBidError
import net.pubnative.lite.sdk.models.NativeAd

class HyBidNativeAdRequest {
    interface RequestListener {
        fun onRequestSuccess(ad: NativeAd?)
        fun onRequestFail(throwable: Throwable?)
    }

    fun load(zoneId: String?, listener: RequestListener?) {
        listener?.onRequestFail(HyBidError.noFill)
    }
}
