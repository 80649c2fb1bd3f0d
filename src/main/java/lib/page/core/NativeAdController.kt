/*
 * Mediation adapter that loads one native ad through the HyBid SDK and places its inflated layout
 * into a given RelativeLayout. load2 reads the keyset, initializes the SDK, inflates the layout
 * and sends the request, whose success callback stores the ad and fills the layout. isLoaded and
 * show depend on that stored ad, and destroy stops the tracking started on success.
 */
package lib.page.core

import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import lib.page.core.ad.interstitial.AdDialog
import lib.page.core.databinding.LayoutPubnativeNativeFullBinding
import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig
import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.models.NativeAd
import net.pubnative.lite.sdk.request.HyBidNativeAdRequest

class NativeAdController(
    activity: BaseActivity2,
    adDialog: AdDialog,
    maxTimeoutMilliSec: Long,
    adUnitPrefName: String
) : AdMediationBase(activity, adDialog, maxTimeoutMilliSec, adUnitPrefName) {
    /**
     * Null until a request succeeds with a non-null ad.
     */
    private var nativeAd: NativeAd? = null
    private var binding: LayoutPubnativeNativeFullBinding? = null

    override fun load2(keysetModel: FirebaseOpenAdConfig.KeysetModel) {
        // Both app_token and zone_id are required: a missing or null value reports failure for
        // this keyset and returns before the SDK is touched, and a non-String value makes the cast
        // throw.
        val appToken = keysetModel.keySet["app_token"] as String?
        if (appToken == null) {
            loadListener.onLoadFail(keysetModel)
            return
        }
        val zoneId = keysetModel.keySet["zone_id"] as String?
        if (zoneId == null) {
            loadListener.onLoadFail(keysetModel)
            return
        }
        HyBid.initialize(appToken, activity.application)
        binding = LayoutPubnativeNativeFullBinding.inflate(LayoutInflater.from(activity))

        HyBidNativeAdRequest().also {
            it.load(zoneId, object : HyBidNativeAdRequest.RequestListener {
                override fun onRequestFail(throwable: Throwable?) {
                    CLog.e("onRequestFail : $throwable")
                    loadListener.onLoadFail(keysetModel)
                }

                // Reports the load first, then stores the ad and fills the text fields, the
                // ad-choices view and both images from it.
                override fun onRequestSuccess(ad: NativeAd?) {
                    CLog.d("loadDone")
                    loadListener.onLoaded()

                    nativeAd = ad
                    binding?.title?.text = ad?.title
                    binding?.description?.text = ad?.description
                    binding?.ctaText?.text = ad?.callToActionText
                    binding?.adChoices?.addView(ad?.getContentInfo(activity))
                    ad?.rating
                    binding?.mainImage?.let {
                        Glide.with(activity).load(ad?.bannerUrl).into(it)
                    }
                    binding?.iconImage?.let {
                        Glide.with(activity).load(ad?.iconUrl).into(it)
                    }
                    // Tracking is bound to the layout's background view until destroy calls
                    // stopTracking.
                    ad?.startTracking(binding?.background, NativeAdTrackListener())
                }
            })
        }
    }

    override fun isLoaded(): Boolean {
        return nativeAd != null
    }

    override fun destroy() {
        CLog.d("Destory")
        nativeAd?.stopTracking()
    }

    override fun prepareLayout(keysetModel: FirebaseOpenAdConfig.KeysetModel, layout: RelativeLayout) {

    }

    override fun show(layout: RelativeLayout) {
        CLog.e("showNative Admob : $nativeAd")
        // Nothing is attached unless a load stored a non-null ad.
        if(nativeAd != null){
            layout.addView(binding?.root)
        }
    }
}
