// Stand-in for the full-screen ad modules AdFullDialog builds per keyset type whose classes the
// first commit does not hold (AdMob, AdPie MREC, AdPopcorn, ExelBid native, Pangle native, HyBid
// native, Tappx). Ad services are not rebuilt: each load reports the failure, so the dialog's
// waterfall moves on. The Yandex MREC module loads through the Yandex stand-in and AdEventForwarder.
package lib.page.core

import android.content.Context
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import lib.page.core.ad.dialog.AdFullDialog
import lib.page.core.util.FirebaseOpenAdConfig

open class UnservedFullAdModule(val context: Context, val dialog: AdFullDialog) : AdBase() {
    override fun load(model: FirebaseOpenAdConfig.KeysetModel) = dialog.onLoadFail(model)
}

class AdmobAdModule(context: Context, dialog: AdFullDialog) : UnservedFullAdModule(context, dialog)
class AdpieMrecAdModule(context: Context, dialog: AdFullDialog) : UnservedFullAdModule(context, dialog)
class AdpopcornMrecAdModule(context: Context, dialog: AdFullDialog) : UnservedFullAdModule(context, dialog)
class AdpopcornNativeAdModule(context: Context, dialog: AdFullDialog) : UnservedFullAdModule(context, dialog)
class ExelbidNativeAdModule(context: Context, dialog: AdFullDialog) : UnservedFullAdModule(context, dialog)
class PangleNativeAdModule(context: Context, dialog: AdFullDialog) : UnservedFullAdModule(context, dialog)
class PubnativeNativeAdModule(context: Context, dialog: AdFullDialog) : UnservedFullAdModule(context, dialog)
class TappxMrecAdModule(context: Context, dialog: AdFullDialog) : UnservedFullAdModule(context, dialog)

class YandexNewMrecAdModule(val context: Context, val dialog: AdFullDialog) : AdBase() {
    /** Set by AdEventForwarder once the MREC has loaded. */
    @get:JvmName("loadedFlag") @set:JvmName("loadedFlag")
    var isLoaded = false
    val listener get() = dialog
    private var view: BannerAdView? = null

    override fun load(model: FirebaseOpenAdConfig.KeysetModel) {
        val unitId = model.keySet["ad_unit_id"] ?: return dialog.onLoadFail(model)
        view = BannerAdView(context).apply {
            setAdUnitId(unitId)
            setAdSize(BannerAdSize.fixedSize(context, 300, 250))
            setBannerAdEventListener(AdEventForwarder(this@YandexNewMrecAdModule, model))
            loadAd(AdRequest.Builder().build())
        }
    }

    override fun isLoaded() = isLoaded

    override fun show(activity: FragmentActivity, layout: RelativeLayout) {
        view?.let { layout.addView(it) }
    }

    override fun destroy() {
        view?.destroy()
    }
}
