// Stand-in for the ExelBid SDK's banner callbacks and errors (the SDK is not served).
package com.onnuridmc.exelbid.common

enum class ExelBidError {
    NO_FILL, NETWORK_ERROR;

    val errorMessage get() = name
}

interface OnBannerAdListener {
    fun onAdLoaded()
    fun onAdFailed(errorCode: ExelBidError, bidKey: Int)
    fun onAdClicked()
}
