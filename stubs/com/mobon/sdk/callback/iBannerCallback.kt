// Stand-in for the Mobon banner callback (the SDK is not served).
package com.mobon.sdk.callback

interface iBannerCallback {
    fun onLoadedAdInfo(isSuccess: Boolean, code: String?)
    fun onAdClicked()
}
