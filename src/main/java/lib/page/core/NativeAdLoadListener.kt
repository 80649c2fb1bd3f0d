/*
 * Receives AdFit native ad load results for an ExelBidBannerAd host. On error it logs the code,
 * asks the host for another ad and hides the AdFit layout. On success it swaps the placeholder for
 * the ad container and binds the ad's title, body, media and button views. It keeps the new binder
 * on the host so the next load can unbind it.
 */
package lib.page.core

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.kakao.adfit.ads.na.AdFitMediaView
import com.kakao.adfit.ads.na.AdFitNativeAdBinder
import com.kakao.adfit.ads.na.AdFitNativeAdLayout
import com.kakao.adfit.ads.na.AdFitNativeAdLoader
import com.kakao.adfit.ads.na.AdFitNativeAdView

import lib.page.core.util.CLog
import lib.page.core.util.EventLogger

class NativeAdLoadListener(
    private val host: ExelBidBannerAd,
    private val placeholderLayout: LinearLayout,
    private val adContainer: FrameLayout,
) : AdFitNativeAdLoader.AdLoadListener {
    override fun onAdLoadError(errorCode: Int) {
        EventLogger.sendEventLog("fail_adfit", "ERROR_CODE(ADFIT)::$errorCode")
        host.requestAd()
        host.adLayout.findViewById<FrameLayout?>(R.id.adfit_layout)?.visibility = View.GONE
    }

    override fun onAdLoaded(binder: AdFitNativeAdBinder) {
        CLog.d("JHCHOI_AD", "Adfit_Load")
        // A load that arrives after the host cleared its loader is ignored.
        if (host.adFitLoader == null) return
        host.onNativeAdLoaded()
        // The previous binder is unbound before the new one replaces it in the stored field.
        host.adFitBinder?.unbind()
        placeholderLayout.visibility = View.GONE
        adContainer.visibility = View.VISIBLE
        // 광고가 로드되었을 때 활성화하려는 뷰를 레이아웃에 추가해주어야 한다.
        val adLayout =
            AdFitNativeAdLayout
                .Builder(adContainer.findViewById<AdFitNativeAdView>(R.id.adfit_containerView))
                .setTitleView(adContainer.findViewById<TextView>(R.id.adfit_title))
                .setBodyView(adContainer.findViewById<TextView>(R.id.adfit_desc))
                .setMediaView(adContainer.findViewById<AdFitMediaView>(R.id.adfit_main_image))
                .setCallToActionButton(adContainer.findViewById<Button>(R.id.adfit_button))
                .build()
        host.adFitBinder = binder
        // Binder 객체를 통해 AdFitNativeAdLayout에 Native 광고 바인딩한다.
        binder.bind(adLayout)
    }
}
