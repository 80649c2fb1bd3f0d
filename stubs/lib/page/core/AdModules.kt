// The interstitial ad modules AdDialog builds per keyset type. AdDialog names their base AdModule:
// it is AdMediationBase. Where the first commit holds the module (AdMob native: NativeAdmobAd,
// HyBid native: NativeAdController, AdPie native: AdPieNativeAdController, Taboola:
// TaboolaInterstitialAd, ExelBid/AdFit native: ExelbidAdFitNativeFullMediation, ExelBid banner:
// SheetHost), AdDialog's name builds it. The rest are stand-ins: their SDKs are not
// served and ad services are not rebuilt, so load() reports the failure and the waterfall moves on.
package lib.page.core

import android.view.ViewGroup
import lib.page.core.ad.interstitial.AdDialog
import lib.page.core.util.FirebaseOpenAdConfig

typealias AdModule = AdMediationBase

fun AdmobAdModule(a: BaseActivity2, d: AdDialog, duration: Long, action: String?): AdModule = NativeAdmobAd(a, d, duration, action.orEmpty())
fun PubnativeNativeFullModule(a: BaseActivity2, d: AdDialog, duration: Long, action: String?): AdModule = NativeAdController(a, d, duration, action.orEmpty())
fun Adpie2NativeFullModule(a: BaseActivity2, d: AdDialog, duration: Long, action: String?): AdModule = AdPieNativeAdController(a, d, duration, action)
fun TaboolaMrecModule(a: BaseActivity2, d: AdDialog, duration: Long, action: String?): AdModule = TaboolaInterstitialAd(a, d, duration, action.orEmpty())
fun ExelbidNativeFullModule(a: BaseActivity2, d: AdDialog, duration: Long, action: String?): AdModule = ExelbidAdFitNativeFullMediation(a, d, duration, action.orEmpty())
fun ExelbidMrecFullModule(a: BaseActivity2, d: AdDialog, duration: Long, action: String?): AdModule = SheetHost(a, d, duration, action)

/** Loads nothing: a preload reports the failure; a direct show reports it and closes the dialog, so its listener goes on. */
open class UnservedAdModule(a: BaseActivity2, d: AdDialog, duration: Long, action: String?) : AdMediationBase(a, d, duration, action) {
    override fun loadAndShow(model: FirebaseOpenAdConfig.KeysetModel, container: ViewGroup) {
        dialog.onLoadFail(model)
        dialog.dismissAllowingStateLoss()
    }
}

class PubnativeMrecFullModule(a: BaseActivity2, d: AdDialog, duration: Long, action: String?) : UnservedAdModule(a, d, duration, action)
class AdpieMrecFullModule(a: BaseActivity2, d: AdDialog, duration: Long, action: String?) : UnservedAdModule(a, d, duration, action)
class PubmaticNativeFullModule(a: BaseActivity2, d: AdDialog, duration: Long, action: String?) : UnservedAdModule(a, d, duration, action)
class PubmaticMrecFullModule(a: BaseActivity2, d: AdDialog, duration: Long, action: String?) : UnservedAdModule(a, d, duration, action)
class PubmaticMrec320x480Module(a: BaseActivity2, d: AdDialog, duration: Long, action: String?) : UnservedAdModule(a, d, duration, action)
