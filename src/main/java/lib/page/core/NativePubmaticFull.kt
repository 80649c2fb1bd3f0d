/*
 * Loads a medium-template native ad through the OpenWrap SDK and reports the outcome to an
 * AdFullDialog. load first initializes the SDK while a coroutine on the dialog's lifecycle scope
 * reports failure if initialization takes two seconds or more. On success it creates a
 * POBNativeAdLoader, sets the store URL and starts the request. LoaderListener inflates the
 * full-screen layout, binds its asset views and renders the ad, and NativeAdListener2 stores the
 * rendered view in adView. isLoaded and show both depend on that field, so show adds nothing until
 * rendering has succeeded.
 */
package lib.page.core

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.pubmatic.sdk.common.OpenWrapSDK
import com.pubmatic.sdk.common.OpenWrapSDKConfig
import com.pubmatic.sdk.common.OpenWrapSDKInitializer
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.common.models.POBApplicationInfo
import com.pubmatic.sdk.nativead.POBNativeAd
import com.pubmatic.sdk.nativead.POBNativeAdListener
import com.pubmatic.sdk.nativead.POBNativeAdLoader
import com.pubmatic.sdk.nativead.POBNativeAdLoaderListener
import com.pubmatic.sdk.nativead.POBNativeAdView
import com.pubmatic.sdk.nativead.datatype.POBNativeTemplateType
import com.pubmatic.sdk.nativead.views.POBNativeAdMediumTemplateView
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.page.core.ad.dialog.AdFullDialog
import lib.page.core.databinding.LayoutPubmaticNativeFullBinding
import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig
import lib.page.core.util.ViewExtensions.onThrottleClick

/**
 * context inflates the layout and builds the loader, while dialog receives the failure and click
 * callbacks and owns the lifecycle scope that the timeout runs in.
 */
class NativePubmaticFull(private val context: Context, val dialog: AdFullDialog) : AdBase() {
    /**
     * nativeAd is set both on receipt and on render so that destroy can release it; adView is set
     * only once rendering succeeds.
     */
    private var nativeAd: POBNativeAd? = null
    private var adLoader: POBNativeAdLoader? = null
    private var adView: POBNativeAdView? = null
    private val logTag = "NativeStandardcontext"
    /**
     * The same publisherId and profileId go into both the SDK configuration and the native ad
     * loader.
     */
    private val publisherId = "PUBLISHER_ID"
    private val profileId = 0

    /**
     * Releases the ad and the loader; either can still be null if load never reached it, and the
     * safe calls skip that case.
     */
    override fun destroy() {
        CLog.d("Destory")
        nativeAd?.destroy()
        adLoader?.destroy()
    }

    override fun isLoaded(): kotlin.Boolean {
        return adView != null
    }

    override fun load(model: FirebaseOpenAdConfig.KeysetModel) {
        CLog.d("Load Start : $this")
        // A missing key gives null and leads to the failure branch; a value that is present but
        // not a String makes this cast throw.
        val unitId = model.keySet["ad_unit_id"] as String?
        if (unitId != null) {
            OpenWrapSDK.setLogLevel(OpenWrapSDK.LogLevel.All)

            // Start time for the timeout coroutine below, which polls every 500 ms, so the failure
            // is reported about two seconds in, after roughly four delays.
            val loadTime = System.currentTimeMillis()
            // Reports a load failure if the SDK has not finished initializing within two seconds
            val cancelJob = dialog.lifecycleScope.launch(Dispatchers.IO) {
                while (System.currentTimeMillis() - loadTime < 2000) {
                    delay(500)
                    CLog.w("RROE_AD : delay loop")
                }
                // Cancellation from onSuccess or onFailure makes delay throw, but it can also
                // arrive between the last delay and this point, so isActive is checked again here.
                if (isActive) {
                    if (System.currentTimeMillis() - loadTime >= 2000) {
                        CLog.w("RROE_AD : fail init")
                        // The coroutine runs on Dispatchers.IO, so the dialog callback is switched
                        // to the main thread.
                        withContext(Dispatchers.Main) {
                            dialog.onLoadFail(model)
                        }
                    }
                }
            }

            val openWrapSDKConfig = OpenWrapSDKConfig.Builder(publisherId, listOf(profileId)).build()
            OpenWrapSDK.initialize(AppConfig.appContext, openWrapSDKConfig, object : OpenWrapSDKInitializer.Listener {
                override fun onFailure(error: POBError) {
                    CLog.e("JDOE_AD", "OpenWrapSDK.initialize onFailure error = ${error.errorMessage} error.errorCode ${error.errorCode}")
                    // Stops the timeout so it cannot report a second failure later. If the timeout
                    // has already finished, it has reported the failure.
                    if (!cancelJob.isCompleted) {
                        cancelJob.cancel()
                        dialog.onLoadFail(model)
                    }
                }

                override fun onSuccess() {
                    CLog.e("JDOE_AD", "OpenWrapSDK.initialize onSuccess")
                    // Initialization finished, so the timeout is stopped before the ad request
                    // begins.
                    cancelJob.cancel()

                    // MEDIUM matches the POBNativeAdMediumTemplateView that LoaderListener casts
                    // the inflated root to.
                    adLoader = POBNativeAdLoader(context, publisherId, profileId, unitId, POBNativeTemplateType.MEDIUM)
                    val applicationInfo = POBApplicationInfo()
                    // If the URL cannot be built, the stack trace is printed and the application
                    // info is still set, just without a store URL.
                    try {
                        val storeURL = URL("https://play.google.com/store/apps/details?id=" + context.packageName)
                        applicationInfo.storeURL = storeURL
                    } catch (e: MalformedURLException) {
                        e.printStackTrace()
                    }
                    OpenWrapSDK.setApplicationInfo(applicationInfo)

                    // The listener is attached before loadAd so that both the receipt and the
                    // failure callback reach LoaderListener.
                    adLoader?.setAdLoaderListener(LoaderListener(model))
                    adLoader?.loadAd()
                }
            })
        } else {
            dialog.onLoadFail(model)
        }
    }

    override fun show(activity: FragmentActivity, layout: RelativeLayout) {
        CLog.e(("showNative Admob : $adView"))
        // Before rendering succeeds adView is null and nothing is added to the layout.
        adView?.let { layout.addView(it) }
    }

    /**
     * adModel is captured so that failure and click reports name the keyset this load was started
     * with.
     */
    inner class LoaderListener(private val adModel: FirebaseOpenAdConfig.KeysetModel) : POBNativeAdLoaderListener {
        override fun onAdReceived(nativeAdLoader: POBNativeAdLoader, nativeAd: POBNativeAd) {
            CLog.d(logTag, "Ad Received")
            this@NativePubmaticFull.nativeAd = nativeAd

            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated with no parent; the root has to be a POBNativeAdMediumTemplateView, or the
            // cast on the next line throws.
            val binding: LayoutPubmaticNativeFullBinding = LayoutPubmaticNativeFullBinding.inflate(layoutInflater)
            val pubmaticNativeAdView: POBNativeAdMediumTemplateView = binding.root as POBNativeAdMediumTemplateView
            pubmaticNativeAdView.setAdIcon(binding.adIcon);
            pubmaticNativeAdView.setMainImage(binding.mainImage);
            pubmaticNativeAdView.setTitle(binding.title);
            pubmaticNativeAdView.setDescription(binding.description);
            pubmaticNativeAdView.setIconImage(binding.iconImage);
            pubmaticNativeAdView.setCta(binding.ctaText);

            // The close button is wired up before rendering, and its clicks are throttled through
            // onThrottleClick.
            binding.adClose.onThrottleClick(CloseClickListener(this@NativePubmaticFull))
            // Rendering reports back to NativeAdListener2, which sets adView on success or reports
            // a load failure.
            nativeAd.renderAd(pubmaticNativeAdView, NativeAdListener2(adModel))
        }

        override fun onFailedToLoad(nativeAdLoader: POBNativeAdLoader, error: POBError) {
            CLog.e(logTag, error.toString())
            dialog.onLoadFail(adModel)
        }
    }

    /**
     * Only a whole-ad click reaches the dialog; the other events are just logged.
     */
    inner class NativeAdListener2(private val adModel: FirebaseOpenAdConfig.KeysetModel) : POBNativeAdListener {
        override fun onNativeAdClicked(nativeAd: POBNativeAd) {
            CLog.d(logTag, "Ad Clicked")
            dialog.onClick(adModel)
        }

        override fun onNativeAdClosed(nativeAd: POBNativeAd) {
            CLog.d(logTag, "Ad Closed")
        }

        override fun onNativeAdImpression(nativeAd: POBNativeAd) {
            CLog.d(logTag, "Ad recorded Impression")
        }

        override fun onNativeAdLeavingApplication(nativeAd: POBNativeAd) {
            CLog.d(logTag, "App Leaving")
        }

        override fun onNativeAdOpened(nativeAd: POBNativeAd) {
            CLog.d(logTag, "Ad Opened")
        }

        override fun onNativeAdRendered(nativeAd: POBNativeAd) {
            CLog.d(logTag, "Ad Rendered")

            this@NativePubmaticFull.nativeAd = nativeAd
            // Setting adView here is what makes isLoaded return true and lets show attach the
            // view.
            adView = nativeAd.adView
        }

        override fun onNativeAdRenderingFailed(nativeAd: POBNativeAd, error: POBError) {
            // Render failure is reported as a load failure; adView stays null and isLoaded stays false.
            CLog.e(logTag, error.toString())
            dialog.onLoadFail(adModel)
        }

        /**
         * This asset-specific click overload only logs and does not call dialog.onClick.
         */
        override fun onNativeAdClicked(nativeAd: POBNativeAd, assetId: String) {
            CLog.d(logTag, "Ad clicked for asset id - $assetId")
        }
    }
}
