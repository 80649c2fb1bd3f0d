/*
 * Loads one HyBid banner for a full-screen ad dialog and later places it into a host layout. load
 * reads app_token and zone_id from the keyset, reports failure to the dialog if either is absent,
 * initializes HyBid, inflates the layout and picks the MREC or tall banner view; the listener then
 * reports clicks, failures and success to the dialog. attachTo acts only after onAdLoaded has set
 * loaded, so it must follow a successful load.
 */
package lib.page.core

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import lib.page.core.ad.dialog.AdFullDialog
import lib.page.core.databinding.LayoutPubnativeBannerFullBinding
import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig
import lib.page.core.util.ViewExtensions
import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.models.AdSize
import net.pubnative.lite.sdk.views.HyBidMRectAdView
import net.pubnative.lite.sdk.views.PNAdView

internal class PubnativeBannerController(
    private val context: Context?,
    val dialog: AdFullDialog
) : AdBase() {
    private var loaded = false
    private var binding: LayoutPubnativeBannerFullBinding? = null
    private var adView: HyBidMRectAdView? = null

    override fun destroy() {
        CLog.w("JDI_LOG", "Destroy")
        adView?.destroy()
    }

    override fun isLoaded(): Boolean = loaded

    override fun load(keysetModel: FirebaseOpenAdConfig.KeysetModel) {
        // Values are cast to String?, so a missing key gives null and fails the load, while a
        // non-string value throws.
        val appToken = keysetModel.keySet.get("app_token") as String?
        if (appToken == null) {
            dialog.onLoadFail(keysetModel)
            return
        }
        val zoneId = keysetModel.keySet.get("zone_id") as String?
        if (zoneId == null) {
            dialog.onLoadFail(keysetModel)
            return
        }
        CLog.d("JDI_LOG", "Init : $keysetModel , $zoneId")
        HyBid.initialize(appToken, AppContextHolder.getInstance())
        binding = LayoutPubnativeBannerFullBinding.inflate(LayoutInflater.from(context), null, false)
        // Only the exact value "mrec" selects the 300x250 view; any other value uses the 320x480
        // banner.
        if (keysetModel.adSize == "mrec") {
            binding?.mrecBanner?.adSize = AdSize.SIZE_300x250
            adView = binding?.mrecBanner
        } else {
            binding?.banner?.adSize = AdSize.SIZE_320x480
            adView = binding?.banner
        }
        adView?.load(zoneId, object : PNAdView.Listener {
            override fun onAdClick() {
                dialog.onClick(keysetModel)
            }

            override fun onAdImpression() {
            }

            override fun onAdLoadFailed(error: Throwable?) {
                CLog.d("onAdLoadFailed : $error")
                dialog.onLoadFail(keysetModel)
            }

            override fun onAdLoaded() {
                CLog.d("onAdLoaded")
                dialog.onLoaded(keysetModel)
                loaded = true
            }
        })
    }

    override fun attachTo(
        activity: FragmentActivity,
        layout: RelativeLayout
    ) {
        // Until onAdLoaded has fired, this does nothing and the layout stays unchanged.
        if (loaded) {
            binding?.adClose?.let {
                ViewExtensions.onThrottleClick(it, DismissDialogOnClick2(this))
            }
            binding?.progressCloseBtn?.let {
                ViewExtensions.onThrottleClick(it, ProgressCloseClick(this))
            }
            // Clears the root's earlier parent so addView does not reject a view that already has
            // one; errors are logged and attaching continues.
            try {
                (binding?.root?.parent as ViewGroup?)?.removeAllViews()
            }catch (e: Exception){
                ErrorLogger.log(e, e)
            }
            // -1 is MATCH_PARENT for both dimensions, so the banner fills the layout.
            layout.addView(binding?.root, RelativeLayout.LayoutParams(-1, -1))
        }
    }
}
