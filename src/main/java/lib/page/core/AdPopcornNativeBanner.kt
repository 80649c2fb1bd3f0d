/*
 * Shows an AdPopcorn SSP native ad as a mediated banner inside a container supplied by the AdHost
 * base class. prepare reads the placement key and notes whether the SDK is already initialized.
 * loadBanner then either attaches the ad at once or first starts the SDK, handing the container to
 * the init callback. attachNativeAd registers per-network view binders, starts a timeout coroutine
 * and a load listener that share timeoutJob, adds the inflated layout to the container and only
 * then calls loadAd. destroy cancels the timer and releases the native ad before the base cleanup
 * runs.
 */
package lib.page.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.lifecycleScope
import com.igaworks.ssp.AdPopcornSSP
import com.igaworks.ssp.SSPErrorCode
import com.igaworks.ssp.part.banner.AdPopcornSSPBannerAd
import com.igaworks.ssp.part.nativead.AdPopcornSSPNativeAd
import com.igaworks.ssp.part.nativead.binder.AdFitViewBinder
import com.igaworks.ssp.part.nativead.binder.AdPopcornSSPViewBinder
import com.igaworks.ssp.part.nativead.binder.AppLovinMaxViewBinder
import com.igaworks.ssp.part.nativead.binder.CoupangViewBinder
import com.igaworks.ssp.part.nativead.binder.PangleViewBinder
import com.igaworks.ssp.part.nativead.listener.INativeAdEventCallbackListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.page.core.util.CLog

/**
 * AdPopcorn of AD Mediation
 */
class AdPopcornNativeBanner(key: String, config: AdConfig2) : AdHost(key, config) {

    /**
     * Native ad view found inside nativeLayout; the load callbacks and destroy go through it, and
     * destroy sets it back to null.
     */
    var nativeAd: AdPopcornSSPNativeAd? = null
    var nativeLayout: RelativeLayout? = null
    override fun loadBanner(container: ViewGroup) {
        super.loadBanner(container)
        // The same start time goes to both the init timeout coroutine and the init callback, so
        // both measure from one moment.
        val t0 = System.currentTimeMillis()

        // When the SDK is ready, the layout is inflated only if no adView exists yet, so a repeat
        // load reuses the layout and native ad from the earlier attach.
        if (AdPopcornSSP.isInitialized(mActivity)) {
            CLog.w("isInit true")
            // SDK 초기화 상태인 경우
            if (adView == null) {
                nativeLayout =
                    LayoutInflater.from(mActivity).inflate(R.layout.layout_adpopcorn_native_mediation, null) as RelativeLayout
                nativeAd = nativeLayout?.findViewById(R.id.adpopcorn_native_ad)
            }
            attachNativeAd(container)
        } else {
            // SDK 초기화 진행 하지 않은 경우
            CLog.w("isInit false")
            // This job runs on the IO dispatcher in the activity's lifecycle scope and is passed
            // to the init callback together with the container for the later attach.
            val job = mActivity.lifecycleScope.launch(Dispatchers.IO) {
                awaitInitTimeout(this@AdPopcornNativeBanner, t0)
            }
            // SDK 초기화 진행
            AdPopcornSSP.init(mActivity, initCallback(t0, this@AdPopcornNativeBanner, job, container))
        }
    }

    /**
     * GetNetworkName
     */
    override val networkName: String get() {
        return "adpopcorn_n"
    }

    /**
     * Prepare initial
     */
    override fun prepare(activity: BaseActivity2) {
        super.prepare(activity)
        // The key is read only for an enabled config; otherwise bannerKey keeps its value, which
        // is null on a new instance, and attachNativeAd passes that value to setPlacementId.
        if (AdConfigCheck.isEnabled(adConfig)) {
            // BannerKey
            bannerKey = getAdKey("adpopcorn_native_banner_key")

            if (AdPopcornSSP.isInitialized(mActivity)) {
                isInit = true
                CLog.i("BannerAdPopcorn_N 이미 잇음")
            }
        }
        CLog.e("BannerKey : $bannerKey")
    }

    override fun destroy() {
        if (this.adView != null && this.adView is AdPopcornSSPBannerAd) {
            // The global SDK destroy runs only when the adpopcorn_destroy preference is true,
            // while the stopAd call below runs whether or not that preference is set.
            if (PrefsStore2.getBoolean("adpopcorn_destroy", false)) {
                AdPopcornSSP.destroy()
            }
            val adpopcornBanner: AdPopcornSSPBannerAd = this.adView as AdPopcornSSPBannerAd
            adpopcornBanner.stopAd()
        }
        // Cancelling here keeps the timeout coroutine from reporting a failure after the host is
        // torn down.
        timeoutJob?.cancel()
        timeoutJob = null
        nativeAd?.destroy()
        nativeAd = null
        super.destroy()
    }

    /**
     * Attach NativeAd
     */
    fun attachNativeAd(container: ViewGroup) {
        // Each binder maps one network's layout and view ids onto the shared native ad, so
        // whichever network fills renders into its own template.
        val adPopcornViewBinder =
            AdPopcornSSPViewBinder
                .Builder(R.id.apssp_native_ad_view)
                .iconImageViewId(R.id.apssp_native_ad_icon_image1)
                .descViewId(R.id.apssp_native_ad_desc1)
                .mainImageViewId(R.id.apssp_native_ad_main_image1)
                .titleViewId(R.id.apssp_native_ad_title1)
                .callToActionId(R.id.apssp_native_ad_ctatext1)
                .build()

        val adFitViewBinder =
            AdFitViewBinder.Builder(R.id.adFitNativeAdView, R.layout.layout_adfit_native_by_adpopcorn)
                .titleViewId(R.id.adfit_title)
                .bodyViewId(R.id.adfit_desc)
                .profileIconViewId(R.id.profileIconView)
                .callToActionButtonId(R.id.adfit_button)
                .mediaViewId(R.id.adfit_main_image)
                .testMode(false)
                .build()

        val pangleViewBinder =
            PangleViewBinder
                .Builder(R.id.pangle_native_ad_view, R.layout.layout_pangle_native_from_adpopcorn)
                .titleViewId(R.id.ad_title)
                .descriptionViewId(R.id.ad_desc)
                .iconViewId(R.id.ad_icon)
                .mediaViewId(R.id.ad_video)
                .creativeButtonViewId(R.id.creative_btn)
                .build()

        val applovinMaxViewBinder =
            AppLovinMaxViewBinder.Builder(R.id.applovin_native_ad_view, R.layout.layout_applovin_native)
                .titleViewId(R.id.ad_title)
                .bodyViewId(R.id.ad_desc)
                .iconViewId(R.id.ad_image)
                .mediaViewId(R.id.ad_video)
                .ctaViewId(R.id.creative_btn)
                .build()

        val coupangViewBinder =
            CoupangViewBinder.Builder(R.id.coupang_native_ad_view, R.layout.layout_coupang_native)
                .logoViewId(R.id.ad_icon)
                .callToActionViewId(R.id.call_to_action)
                .mainImageViewId(R.id.main_image)
                .priceViewId(R.id.price)
                .titleViewId(R.id.title)
                .build()

        CLog.e("JDI_0409", "Init : $this")
        isInit = true

        CLog.i("BannerAdPopcorn_N try to attach()!!   $bannerKey ${Thread.currentThread()}, $bannerKey")

        this.nativeAd?.run {
            setPlacementId(bannerKey)
            setAdPopcornSSPViewBinder(adPopcornViewBinder)
            setAdFitViewBinder(adFitViewBinder)
            setPangleViewBinder(pangleViewBinder)
            setAppLovinMaxViewBinder(applovinMaxViewBinder)
            setCoupangViewBinder(coupangViewBinder)
        }

        // AdPopcorn 응답 지연 시 Timeout 처리
        val timeoutDuration = PrefsStore2.getLong(2000L, "adpopcorn_timeout")
        val startTime = System.currentTimeMillis()
        // Polls every 500 ms rather than making one long wait. With a timeout of 2000 ms, the loop
        // wakes at about 500, 1000, 1500 and 2000 ms and exits once 2000 ms have passed. It then
        // reports a timeout failure on the main thread, unless a load callback cancelled the job
        // first.
        timeoutJob = mActivity.lifecycleScope.launch(Dispatchers.IO) {
            while (System.currentTimeMillis() - startTime < timeoutDuration) {
                CLog.w("JDI222 : delay loop")
                delay(500)
            }

            if (isActive) {
                if (System.currentTimeMillis() - startTime >= timeoutDuration) {
                    withContext(Dispatchers.Main) {
                        notifyFailed("AdPopcorn Mediation Timeout")
                    }
                }
            }
        }

        this@AdPopcornNativeBanner.nativeAd?.setNativeAdEventCallbackListener(object : INativeAdEventCallbackListener {
            // Success and failure both cancel and clear timeoutJob first, so the timeout cannot
            // report a second outcome for this load.
            override fun onNativeAdLoadSuccess() {
                // 네이티브 애드 로드 성공
                timeoutJob?.cancel()
                timeoutJob = null

                notifyLoaded()
                CLog.e("Load Duration : ${this@AdPopcornNativeBanner} ${System.currentTimeMillis() - startTime}")
            }

            override fun onNativeAdLoadFailed(error: SSPErrorCode?) {
                //Native 광고 로드 실패
                timeoutJob?.cancel()
                timeoutJob = null

                CLog.e("onNativeAdLoadFailed : ${this@AdPopcornNativeBanner} ${error?.errorMessage}")
                // Only the ad view is hidden here; notifyFailed receives the SDK message, which is
                // null when the error itself is null.
                nativeAd?.visibility = View.INVISIBLE
                notifyFailed(error?.errorMessage)
            }

            override fun onImpression() {
                // 네이티브 애드 노출 시작
                CLog.e("Impression Duration : ${System.currentTimeMillis() - startTime}")
                CLog.d("BannerAdPopcorn_N  onImpression  ::  네이티브 광고가 화면에 노출되었을 때 ")
            }

            override fun onClicked() {
                // 네이티브 애드 클릭 이벤트 발생
                notifyClicked()
            }

            override fun onAdHidden() {
            }
        })

        // The layout joins the container hidden, and adView is then pointed at it so the host
        // tracks this layout.
        nativeLayout?.visibility = View.GONE

        AdHost.attachAdView(nativeLayout, container)

        this@AdPopcornNativeBanner.adView = nativeLayout

        // loadAd runs last, so the placement id, binders, listener and timeout are all in place
        // before any load result arrives.
        this.nativeAd?.loadAd()
    }

    /**
     * Shared by the timeout coroutine, both load callbacks and destroy; each of them cancels it
     * and clears it to null.
     */
    var timeoutJob: Job? = null
    var bannerKey: String? = null
}
