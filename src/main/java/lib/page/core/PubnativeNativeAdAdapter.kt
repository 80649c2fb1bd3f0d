/*
 * Shows a HyBid native ad inside an inflated layout. initialize sets up the SDK with the
 * configured app token. attach inflates or reuses the layout, binds its child views, adds it to
 * the banner hidden and starts a load whose listener receives the layout holder. destroy and pause
 * stop impression tracking on nativeAd.
 */
package lib.page.core

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import lib.page.core.util.CLog
import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.models.NativeAd
import net.pubnative.lite.sdk.request.HyBidNativeAdRequest

class PubnativeNativeAdAdapter(unitId: String, config: KeysetConfig) : AdHost(unitId, config),
    NativeAd.Listener {

    var nativeAd: NativeAd? = null

    var adContainer: ViewGroup? = null
    var adIcon: ImageView? = null
    var adBanner: ImageView? = null
    var titleView: TextView? = null
    var descriptionView: TextView? = null
    var adChoicesContainer: FrameLayout? = null
    var callToActionButton: Button? = null

    @SuppressLint("InflateParams")
    override fun attach(banner: ViewGroup) {
        super.attach(banner)
        // Checks HyBid's own initialized state, not this adapter's initialized flag.
        if (!HyBid.isInitialized()) {
            notifyFail("NOT init SDK")
            return
        }

        CLog.i("BannerPubNative_Native try to attach()!!")
        val binder = pt3<RelativeLayout>()
        val cacheView = currentView
        // The first attach inflates the layout, and later attaches reuse the one kept in
        // currentView, so the layout is built once per adapter.
        if (cacheView == null) {
            binder.b = LayoutInflater.from(AppConfig.getAppContext())
                .inflate(R.layout.view_native_pubnative, null) as RelativeLayout
        } else {
            binder.b = cacheView as RelativeLayout
        }

        // binder.b is set on both branches above, so the assertion does not fail here.
        val adView = binder.b!!

        adContainer = adView.findViewById(R.id.ad_container)
        adIcon = adView.findViewById(R.id.ad_icon)
        adBanner = adView.findViewById(R.id.ad_banner)
        titleView = adView.findViewById(R.id.ad_title)
        descriptionView = adView.findViewById(R.id.ad_description)
        adChoicesContainer = adView.findViewById(R.id.ad_choices)
        callToActionButton = adView.findViewById(R.id.ad_call_to_action)
        AdHost.addToContainer(adView, banner)

        // Hidden right after being added to the banner; nothing in this method makes it visible
        // again.
        adView.visibility = View.GONE

        val zoneId = getConfigValue("pubnative_native_zone_id")
        val nativeAdRequest = HyBidNativeAdRequest()
        val listener = PubnativeNativeLoadListener(binder, this)
        nativeAdRequest.load(zoneId, listener)
        // Stored after the request starts, so the next attach reuses this layout.
        currentView = adView
    }

    override val networkName: String
        get() = "pubnative_n"

    override fun initialize(activity: BaseActivity2) {
        super.initialize(activity)
        if (adSettings.isEnabled(adKey)) {
            HyBid.initialize(getConfigValue("pubnative_app_token"), this.activity.getApplication())
            initialized = true
        }
    }

    override fun destroy() {
        // The base cleanup runs first, then tracking stops and the ad reference is dropped.
        super.destroy()
        nativeAd?.stopTracking()
        nativeAd = null
    }

    /**
     * Only stops tracking; nothing here restarts it.
     */
    override fun pause() {
        if (nativeAd != null) {
            nativeAd?.stopTracking()
        }
    }

    override fun onAdClick(nativeAd: NativeAd?, view: View?) {
        CLog.d("onAdClick")
        notifyClick()
    }

    override fun onAdImpression(nativeAd: NativeAd?, view: View?) {
        CLog.d("onAdImpression")
    }
}
