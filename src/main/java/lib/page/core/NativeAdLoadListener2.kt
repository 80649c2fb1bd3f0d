package lib.page.core

import android.view.View
import android.widget.FrameLayout

import com.kakao.adfit.ads.na.AdFitNativeAdBinder
import com.kakao.adfit.ads.na.AdFitNativeAdLoader

import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig

fun LoadExternalMediation.NativeAdLoadListener(adViewContainer: FrameLayout?, keyset: FirebaseOpenAdConfig.KeysetModel): AdFitNativeAdLoader.AdLoadListener = object : AdFitNativeAdLoader.AdLoadListener {

    /**
     * AdFit Ad가 로딩 실패했을 때의 처리 로직
     */
    override fun onAdLoadError(errorCode: Int) {
        CLog.e("JDI_LOG", "onAdLoadError, $errorCode")
        // On failure the container is hidden and the mediation keyset is requested instead.
        adViewContainer?.visibility = View.GONE
        requestMediation(keyset)
    }

    /**
     * AdFit Ad가 로딩 성공했을 때의 처리 로직
     */
    override fun onAdLoaded(binder: AdFitNativeAdBinder) {
        CLog.e("JDI_LOG", "onAdLoaded")
        // A load result arriving while adFitLoader is null is ignored; the binder is not kept.
        if (adFitLoader == null) return
        // Unbind the previous ad.
        adFitBinder?.unbind()

        // Clear ad.
        adViewContainer?.visibility = View.VISIBLE
        adViewContainer?.removeAllViews()

        // Binder setting.
        adFitBinder = binder

        // Notify that the ad was loaded.
        adCallback().onLoaded()
    }
}
