// Stand-in for com.google.android.gms.ads.AdListener of play-services-ads 20+ (19.0.1, the only
// version served, reports failures as an int; the code overrides the LoadAdError form). Replaces
// the 19.0.1 class and keeps its callbacks.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(error: LoadAdError) = onAdFailedToLoad(error.code)
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdLeftApplication() {}
    open fun onAdOpened() {}
    open fun onAdLoaded() {}
    open fun onAdClicked() {}
    open fun onAdImpression() {}
}
