// Stand-in for com.google.android.gms.ads.FullScreenContentCallback of play-services-ads 20+
// (absent from 19.0.1, the only version served).
package com.google.android.gms.ads

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
}
