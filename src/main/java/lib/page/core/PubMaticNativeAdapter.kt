/*
 * Loads a PubMatic OpenWrap medium native ad into a parent view through the AdHost lifecycle.
 * initialize registers the app's store URL with the SDK; attachView then starts the SDK, creates a
 * loader once it succeeds, and reports load, failure or timeout back to AdHost. The received ad
 * and the loader are kept in fields so release can destroy both.
 */
package lib.page.core

import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.pubmatic.sdk.common.OpenWrapSDK
import com.pubmatic.sdk.common.OpenWrapSDKConfig
import com.pubmatic.sdk.common.OpenWrapSDKInitializer
import com.pubmatic.sdk.common.POBError
import com.pubmatic.sdk.common.models.POBApplicationInfo
import com.pubmatic.sdk.nativead.POBNativeAd
import com.pubmatic.sdk.nativead.POBNativeAdLoader
import com.pubmatic.sdk.nativead.POBNativeAdLoaderListener
import com.pubmatic.sdk.nativead.POBNativeTemplateType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.net.MalformedURLException
import java.net.URL

class PubMaticNativeAdapter(
    name: String,
    config: AdConfig3.KeysetConfig
) : AdHost(name, config) {

    var pobNativeAd: POBNativeAd? = null
    var pobLoader: POBNativeAdLoader? = null

    override val networkName: String
        get() = "pubmatic_n"

    override fun initialize(activity: BaseActivity2) {
        super.initialize(activity)
        val applicationInfo = POBApplicationInfo()
        try {
            // The store URL is built from the activity package name; a malformed URL is only
            // printed, and the application info is set without it.
            applicationInfo.setStoreURL(URL("https://play.google.com/store/apps/details?id=${activity?.packageName}"))
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        OpenWrapSDK.setApplicationInfo(applicationInfo)
    }

    override fun attachView(parentView: ViewGroup) {
        super.attachView(parentView)
        val loadTs = System.currentTimeMillis()
        // Fires a TIMEOUT failure with the elapsed milliseconds after the configured delay, unless
        // SDK initialization answers first and cancels it; the timer does not cover the ad load
        // itself.
        val job = mActivity.lifecycleScope.launch(Dispatchers.IO) {
            // TIMEOUT 만큼 기다려도 실행될 수 있도록
            delay(originConfig.adapterConfig.TIMEOUT)
            try {
                notifyFailed("TIMEOUT ${System.currentTimeMillis() - loadTs}")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        OpenWrapSDK.initialize(
            AppContextHolder.appContext,
            OpenWrapSDKConfig.Builder("PUBLISHER_ID", listOf(10054)).build(),
            object : OpenWrapSDKInitializer.Listener {
                override fun onSuccess() {
                    try {
                        // Stop the timeout first so a successful start cannot also be reported as
                        // TIMEOUT.
                        job.cancel()
                        val loader = POBNativeAdLoader(mActivity, "PUBLISHER_ID", 10054, "NATIVE_AD_UNIT_ID", POBNativeTemplateType.MEDIUM)
                        pobLoader = loader
                        loader.setAdLoaderListener(object : POBNativeAdLoaderListener {
                            override fun onAdReceived(adLoader: POBNativeAdLoader, nativeAd: POBNativeAd) {
                                pobNativeAd = nativeAd
                                notifyLoaded()
                                // Reports loaded before attaching; a received ad without a view is
                                // reported loaded but nothing is attached.
                                nativeAd.adView?.let { AdHost.attachAdView(it, parentView) }
                            }

                            override fun onFailedToLoad(adLoader: POBNativeAdLoader, error: POBError) {
                                notifyFailed(error.toString())
                            }
                        })
                        loader.loadAd()
                    } catch (e: Throwable) {
                        // Any error creating or starting the loader becomes a failure carrying the
                        // exception text.
                        notifyFailed("Fail :: $e")
                    }
                }

                override fun onFailure(error: POBError) {
                    job.cancel()
                    notifyFailed(error.toString())
                }
            })
    }

    override fun release() {
        pobNativeAd?.destroy()
        pobLoader?.destroy()
    }
}
