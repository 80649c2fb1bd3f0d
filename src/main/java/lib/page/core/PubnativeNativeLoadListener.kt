package lib.page.core

import android.view.View
import android.widget.RelativeLayout
import net.pubnative.lite.sdk.models.NativeAd
import net.pubnative.lite.sdk.request.HyBidNativeAdRequest

/** Binds a loaded HyBid native ad into the layout the adapter inflated and shows it. */
class PubnativeNativeLoadListener(
    private val binder: pt3<RelativeLayout>,
    private val host: PubnativeNativeAdAdapter
) : HyBidNativeAdRequest.RequestListener {
    override fun onRequestSuccess(ad: NativeAd?) {
        if (ad == null) return host.notifyFail("empty ad")
        host.nativeAd = ad
        host.titleView?.text = ad.title
        host.descriptionView?.text = ad.description
        host.callToActionButton?.text = ad.callToActionText
        ad.getContentInfo(host.context)?.let { host.adChoicesContainer?.addView(it) }
        ad.startTracking(binder.b, host)
        binder.b?.visibility = View.VISIBLE
        host.notifyLoaded()
    }

    override fun onRequestFail(throwable: Throwable?) = host.notifyFail(throwable?.message)
}
