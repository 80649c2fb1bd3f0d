package lib.page.core

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.onnuridmc.exelbid.common.ExelBidError
import com.onnuridmc.exelbid.common.OnAdNativeListener
import lib.page.core.util.CLog

/**
 * The ExelBid native ad's callbacks in a banner slot (MediationController, ExelBidBannerPage): a
 * loaded ad shows the ExelBid views in place of the AdFit slot; a failure moves the mediation on to
 * the next network of its order, or fails a slot without one.
 */
class ExelBidNativeListener(
    private val host: AdHost,
    private val itemView: View,
    private val mainImage: ImageView,
    private val adFitLayout: FrameLayout? = null
) : OnAdNativeListener {
    override fun onLoaded() {
        adFitLayout?.visibility = View.GONE
        itemView.visibility = View.VISIBLE
        mainImage.visibility = View.VISIBLE
        (host as? ExelBidBannerAd)?.onNativeAdLoaded() ?: host.notifyLoaded()
    }

    override fun onFailed(error: ExelBidError) {
        CLog.d("DEV_AD", "ExelBid native failed :: $error")
        (host as? ExelBidBannerAd)?.requestAd() ?: host.notifyFailed(error.name)
    }

    override fun onClick() = host.notifyClicked()
}
