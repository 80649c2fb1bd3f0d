// Stand-in for Kakao AdFit's ad callbacks (the SDK is not served): the banner view's listener
// (BannerAdView.OnAdListener) under the name the app's AdFit listeners implement.
package com.kakao.adfit.ads

typealias AdListener = com.kakao.adfit.ads.ba.BannerAdView.OnAdListener
