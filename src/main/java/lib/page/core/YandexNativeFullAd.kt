/*
 * Loads a Yandex native ad for a full-screen ad dialog and later draws it into a given layout.
 * load starts a main-thread coroutine that first initializes the MobileAds SDK, then creates a
 * NativeAdLoader for the config's "ad_unit_id" with a listener holding this object and the config;
 * failures before the request reach dialog.onLoadFail. isLoaded depends only on nativeAd being
 * set, show binds that ad to a freshly inflated view, and destroy cancels the load coroutine.
 */
package lib.page.core

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdException
import com.yandex.mobile.ads.nativeads.NativeAdLoader
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration
import com.yandex.mobile.ads.nativeads.NativeAdViewBinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import lib.page.core.ad.dialog.AdFullDialog
import lib.page.core.databinding.LayoutYandexNativeFullBinding
import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig
import lib.page.core.util.ViewExtensions

class YandexNativeFullAd(val context: Context, val dialog: AdFullDialog) : AdBase() {

    /**
     * Created on each load just before the request is sent.
     */
    var nativeLoader: NativeAdLoader? = null
    /**
     * load never assigns this itself; whether it is non-null is the whole of isLoaded, which gates
     * show.
     */
    var nativeAd: NativeAd? = null
    /**
     * The coroutine of the most recent load call, kept so destroy can cancel it.
     */
    private var loadJob: Job? = null

    /**
     * Cancels a pending load and drops the references, so isLoaded() is false afterwards.
     */
    override fun destroy() {
        CLog.d("destroy : $nativeAd")
        loadJob?.cancel()
        loadJob = null
        nativeLoader = null
        nativeAd = null
    }

    override fun isLoaded(): Boolean {
        return nativeAd != null
    }

    override fun load(model: FirebaseOpenAdConfig.KeysetModel) {

        CLog.v("load start init")

        // The scope is created here and tied to nothing else, so destroy is the only thing that
        // cancels this work.
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            runCatching {
                // SDK initialization gets at most 2000 ms. A timeout or other failure is caught by
                // runCatching and reported as a load failure, and no ad request is made. A cancel
                // by destroy is not reported.
                withTimeout(2000L) {
                    suspendCancellableCoroutine<Boolean> { continuation ->
                        MobileAds.initialize(context, MobileAdsInitCallback(continuation))
                    }
                }
            }.onFailure {
                // A timeout throws TimeoutCancellationException inside withTimeout, but the outer
                // coroutine stays active, so isActive is true and the timeout is reported.
                if (isActive) dialog.onLoadFail(model)
                return@launch
            }
            CLog.v("init complete")

            // Becomes true only once a loader exists and loadAd was called; a missing or null
            // "ad_unit_id" leaves it false and the failure is reported below.
            var result = false

            (model.keySet["ad_unit_id"] as String?)?.let { adUnitId ->

                CLog.w("ad_unit_id : $adUnitId")
                nativeLoader = NativeAdLoader(context)
                // The listener is attached before loadAd so the request's outcome has a receiver;
                // that listener, not this coroutine, learns whether an ad arrived.
                nativeLoader?.setNativeAdLoadListener(YandexNativeFullLoadListener(this@YandexNativeFullAd, model))

                nativeLoader?.let {
                    it.loadAd(
                        NativeAdRequestConfiguration.Builder(adUnitId)
                            .build()
                    )
                    result = true
                }
            }

            // Reached only after initialization succeeded; a sent request counts as success here
            // even if the ad itself later fails to load.
            if (result.not()) {
                dialog.onLoadFail(model)
            }
        }
    }

    override fun show(activity: androidx.fragment.app.FragmentActivity, layout: RelativeLayout) {
        CLog.d("show : ${isLoaded()}")

        // When no ad is set, show adds nothing and reports nothing.
        if (isLoaded()) {
            val nativeBinding =
                LayoutYandexNativeFullBinding.inflate(LayoutInflater.from(context), null, false)

            val viewBinder: NativeAdViewBinder = NativeAdViewBinder.Builder(nativeBinding.viewNativead)
                .setBodyView(nativeBinding.textBody)
                .setCallToActionView(nativeBinding.cta)
                .setDomainView(nativeBinding.textDomain)
                .setFaviconView(nativeBinding.imgFav)
                .setFeedbackView(nativeBinding.imgFeedback)
                .setIconView(nativeBinding.icon)
                .setMediaView(nativeBinding.mediaView)
                .setPriceView(nativeBinding.textPrice)
                .setSponsoredView(nativeBinding.textSponsored)
                .setTitleView(nativeBinding.textTitle)
                .setWarningView(nativeBinding.textWarning)
                .build()

            try {
                // If binding throws NativeAdException, the rest of this block is skipped: close
                // clicks are not wired, no view is added, and only the message is logged.
                nativeAd?.bindNativeAd(viewBinder)

                // Both close controls use throttled click handlers that hold this ad object.
                ViewExtensions.onThrottleClick(nativeBinding.progressCloseBtn, YandexNativeFullProgressCloseClick(this@YandexNativeFullAd))
                ViewExtensions.onThrottleClick(nativeBinding.adClose, YandexNativeFullCloseClick(this@YandexNativeFullAd))

                nativeBinding.imgFeedback.apply {
                    val params = layoutParams
                    // LayoutParams sizes are in pixels, so the feedback icon is 70 by 70 pixels
                    // whatever the screen density.
                    params.width = 70
                    params.height = 70
                    this.layoutParams = params
                }


                // The ad view fills the layout in both directions.
                layout.addView(
                    nativeBinding.root,
                    RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    )
                )
            } catch (e: NativeAdException) {
                CLog.e(e.message)
            }

        }
    }

}
