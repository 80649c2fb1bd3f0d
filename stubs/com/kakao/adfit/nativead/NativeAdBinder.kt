// Stand-in for Kakao AdFit's native ad view binder base (the SDK is not served).
package com.kakao.adfit.nativead

abstract class NativeAdBinder {
    abstract fun bind()
}
