// Stand-in for com.google.android.gms.ads.rewarded.RewardedAdLoadCallback in its play-services-ads
// 20+ form; it replaces the 19.0.1 class of the same name.
package com.google.android.gms.ads.rewarded

import com.google.android.gms.ads.LoadAdError

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(ad: RewardedAd) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}
