/*
 * Loads AdMob native ads and shows them inside an AdDialog. initialize preloads an ad into the
 * nativeAd field for a later show call, while showInstant loads the ad and renders it straight
 * into the given container. Both use the loading flag to block overlapping requests; it is cleared
 * on failure, after a 2 second pause for invalid-request or no-fill errors. Load, click and
 * failure events are reported to the dialog. renderNativeAd binds the ad's assets into an inflated
 * layout and wires the close button to dismiss the dialog.
 */
package lib.page.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import lib.page.core.ad.interstitial.AdDialog
import lib.page.core.databinding.ViewFullAdmobTypeCBinding
import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig
import lib.page.core.util.ViewExtensions

class NativeAdmobAd : AdMediationBase {

    /**
     * Holds the ad after a successful load; isLoaded reports its presence and show renders it.
     */
    var nativeAd: NativeAd? = null
    /**
     * True while a request is in flight; set by initialize and showInstant, and cleared only in
     * the failure callbacks.
     */
    var loading = false

    constructor(
        activity: BaseActivity2,
        dialog: AdDialog,
        timeoutMillis: Long,
        tag: String
    ) : super(activity, dialog, timeoutMillis, tag) {
        // Starts the Mobile Ads SDK for the activity on construction; the constructor does not
        // wait for the completion callback.
        MobileAds.initialize(activity, object : OnInitializationCompleteListener {
            override fun onInitializationComplete(status: InitializationStatus) {
                // Nothing to do once the SDK has started.
            }
        })
    }

    override fun destroy() {
        nativeAd?.destroy()
    }

    override fun initialize(data: FirebaseOpenAdConfig.KeysetModel) {
        CLog.d("DEVLOG_NT_AD", "PRELOAD!! :: $tag")
        // Nothing is loaded without an ad_unit_id entry in the key set. A request already running
        // or an ad already stored also makes this call a no-op.
        val adId = data.keySet?.get("ad_unit_id") ?: return
        if (loading || nativeAd != null) return

        CLog.d("DEVLOG_NT_AD", "LOADING!! :: $tag")
        loading = true

        val adOptions = NativeAdOptions.Builder()
            .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT)
            .build()

        // In this path forNativeAd only stores the delivered ad and tells the dialog it has
        // loaded; rendering waits for show.
        val adLoader = AdLoader.Builder(activity(), adId)
            .withNativeAdOptions(adOptions)
            .forNativeAd {
                CLog.d("DEVLOG_NT_AD", "NATIVE ADMOB RECEIVED ON LOAD!!")
                CLog.d("DEVLOG_NT_AD", "currentNativeAd = ${it.hashCode()}")

                nativeAd = it
                dialog().onLoaded(
                )
            }
            .withAdListener(object : AdListener() {
                override fun onAdClicked() {
                    dialog().onClick()
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    CLog.d("DEVLOG_NT_AD", error.message)
                    dialog().onLoadFail(data)
                    // Invalid-request and no-fill errors keep loading true for 2000 ms, and any
                    // other error allows a retry at once. The delay runs in GlobalScope, so it is
                    // not tied to the activity or the dialog.
                    if (error.code == AdRequest.ERROR_CODE_INVALID_REQUEST || error.code == AdRequest.ERROR_CODE_NO_FILL) {
                        // Allow another load only after a short pause.
                        GlobalScope.launch {
                            delay(2000L)
                            loading = false
                        }
                    } else {
                        loading = false
                    }
                }

                // The dialog's onLoaded is called here as well as from the forNativeAd callback
                // above.
                override fun onAdLoaded() {
                    dialog().onLoaded()
                    CLog.d("DEVLOG_NT_AD", "AD LOADED!! : $tag")
                }
            })
            .build()

        // A mediation value of 1 uses loadAd; any other value requests a single ad through
        // loadAds.
        if (data.mediation == 1) {
            CLog.d("DEVLOG_NT_AD", "MEDIATION :: USE")
            adLoader.loadAd(AdRequest.Builder().build())
        } else {
            CLog.d("DEVLOG_NT_AD", "MEDIATION :: UNUSE")
            adLoader.loadAds(AdRequest.Builder().build(), 1)
        }
    }

    /**
     * True once forNativeAd has stored an ad, from either load path.
     */
    override fun isLoaded(): Boolean {
        return nativeAd != null
    }

    /**
     * Does nothing when no ad has been stored.
     */
    override fun show(container: RelativeLayout) {
        CLog.e("DEV_LOG", "showNative Admob")
        nativeAd?.let {
            renderNativeAd(container, it)
        }
    }

    /**
     * Loads and renders in one step. Unlike initialize, it checks only loading, not a stored ad,
     * and the new ad replaces nativeAd.
     */
    override fun showInstant(
        data: FirebaseOpenAdConfig.KeysetModel,
        flFullContainer: RelativeLayout
    ) {
        val adId = data.keySet?.get("ad_unit_id") ?: return

        if (loading) return
        loading = true
        // Video starts muted unless the native_admob_video_mute preference is false, and custom
        // controls are not requested.
        val videoOptions = VideoOptions.Builder()
            .setStartMuted(
                PrefsStore2.getBoolean(
                    "native_admob_video_mute",
                    true
                )
            )
            .setCustomControlsRequested(false)
            .build()

        val adOptions = NativeAdOptions.Builder()
            .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT)
            .setVideoOptions(videoOptions)
            .build()

        val adLoader = AdLoader.Builder(activity(), adId)
            .withNativeAdOptions(adOptions)
            .forNativeAd {
                nativeAd = it
                renderNativeAd(flFullContainer, it)
            }
            .withAdListener(object : AdListener() {
                override fun onAdClicked() {
                    dialog().onClick()
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    dialog().onLoadFail(data)
                    if (error.code == AdRequest.ERROR_CODE_INVALID_REQUEST
                        || error.code == AdRequest.ERROR_CODE_NO_FILL
                    ) {
                        GlobalScope.launch {
                            delay(2000L)
                            loading = false
                        }
                    } else {
                        loading = false
                    }
                }

                override fun onAdLoaded() {
                    dialog().onLoaded()
                    CLog.d("DEVLOG_NT_AD", "AD LOADED!! : $tag")
                }
            })
            .build()

        if (data.mediation == 1) {
            CLog.d("DEVLOG_NT_AD", "MEDIATION :: USE")
            adLoader.loadAd(AdRequest.Builder().build())
        } else {
            adLoader.loadAds(AdRequest.Builder().build(), 1)
            CLog.d("DEVLOG_NT_AD", "MEDIATION :: UNUSE")
        }
    }

    /**
     * Inflates the native ad layout into [flFullContainer] and fills it with the assets of [nativeAd].
     */
    fun renderNativeAd(flFullContainer: ViewGroup, nativeAd: NativeAd) {
        // Any exception while inflating or binding destroys the held ad and dismisses the dialog,
        // so a half-filled layout is not left showing.
        try {
            val inflater =
                activity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The layout is inflated without a parent and then appended, so each call adds another
            // copy to the container.
            val layout = ViewFullAdmobTypeCBinding.inflate(inflater)

            flFullContainer.addView(layout.root)

            // Get the ad assets.
            val headline: String? = nativeAd.headline
            val body: String? = nativeAd.body
            val callToAction: String? = nativeAd.callToAction
            val rating: Double? = nativeAd.starRating
            var storeOrAdvertiser = ""

            // Get the icon image.
            val icon = nativeAd.icon

            // Set the media view.
            layout.nativeAdView.setCallToActionView(layout.cta)
            layout.nativeAdView.setHeadlineView(layout.primary)
            layout.nativeAdView.setMediaView(layout.mediaView)
            layout.secondary.visibility = View.VISIBLE

            // Set the store/advertiser text.
            val store: String? = nativeAd.store
            val advertiser: String? = nativeAd.advertiser
            // With both a store and an advertiser set, the advertiser wins. With neither, the
            // secondary text stays empty and no store or advertiser view is registered.
            if (store.isNullOrEmpty().not() && advertiser.isNullOrEmpty()) {
                storeOrAdvertiser = store.toString()
                layout.nativeAdView.setStoreView(layout.secondary)
            } else if (advertiser.isNullOrEmpty().not()) {
                storeOrAdvertiser = advertiser.toString()
                layout.nativeAdView.setAdvertiserView(layout.secondary)
            }

            // Set the text.
            layout.primary.text = headline
            layout.cta.text = callToAction

            // Hide the secondary view when a star rating is available.
            if (rating != null && rating > 0) {
                layout.secondary.visibility = View.GONE
            } else {
                layout.secondary.setText(storeOrAdvertiser)
                layout.secondary.visibility = View.VISIBLE
            }

            // Set the icon.
            if (icon == null) {
                layout.icon.visibility = View.GONE
            } else {

                layout.icon.setVisibility(View.VISIBLE)
                layout.icon.setImageDrawable(icon.drawable)
            }

            // Set the body text.
            layout.body?.run {
                text = body
                layout.nativeAdView.setBodyView(layout.infoField)
            }

            // Assign native ad object to the native view.
            layout.nativeAdView.setNativeAd(nativeAd)

            // Enable the close button once the ad has media content.
            if (nativeAd.mediaContent != null) {
                dialog().activeClose()
                layout.adClose.apply {
                    setText(R.string.close)
                    setTextColor(
                        ContextCompat.getColor(
                            activity(),
                            R.color.nt_ad_enable_close
                        )
                    )
                    isEnabled = true
                }
            }
            // Taps are throttled by ViewExtensions.onThrottleClick, and each accepted tap
            // dismisses the dialog, allowing state loss.
            ViewExtensions.onThrottleClick(layout.adClose) {
                dialog().dismissAllowingStateLoss()
            }
        } catch (ignore: Exception) {
            ignore.printStackTrace()
            this.nativeAd?.destroy()
            dialog().dismissAllowingStateLoss()
        }
    }
}
