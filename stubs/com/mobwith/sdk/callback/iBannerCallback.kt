// Stand-in for the Mobwith banner callback (the SDK is not served).
package com.mobwith.sdk.callback

interface iBannerCallback {
    fun onLoadedAdInfo(success: Boolean, code: String?)
    fun onAdClicked()
}
