// Stand-in for the interstitial ad modules AdDialog builds per keyset type (AdMob, Pubnative, AdPie,
// Exelbid, PubMatic, Taboola). Their SDKs are not served and ad services are not rebuilt: no module
// ever loads. load() reports the failure, so the dialog's waterfall moves on and show() answers
// onFail; loadAndShow() reports it and closes the dialog, so its listener goes on with onDismiss.
package lib.page.core

import android.view.ViewGroup
import lib.page.core.ad.interstitial.AdDialog
import lib.page.core.util.FirebaseOpenAdConfig

open class AdModule(
    val activity: BaseActivity2,
    val dialog: AdDialog,
    var duration: Long,
    val action: String?
) {
    fun load(model: FirebaseOpenAdConfig.KeysetModel) = dialog.onLoadFail(model)

    fun loadAndShow(model: FirebaseOpenAdConfig.KeysetModel, container: ViewGroup) {
        dialog.onLoadFail(model)
        dialog.dismissAllowingStateLoss()
    }

    fun isLoaded(): Boolean = false

    fun showAd(container: ViewGroup) {}

    fun destroy() {}
}

class AdmobAdModule(a: BaseActivity2, d: AdDialog, duration: Long, action: String?) : AdModule(a, d, duration, action)
class PubnativeNativeFullModule(a: BaseActivity2, d: AdDialog, duration: Long, action: String?) : AdModule(a, d, duration, action)
class PubnativeMrecFullModule(a: BaseActivity2, d: AdDialog, duration: Long, action: String?) : AdModule(a, d, duration, action)
class Adpie2NativeFullModule(a: BaseActivity2, d: AdDialog, duration: Long, action: String?) : AdModule(a, d, duration, action)
class AdpieMrecFullModule(a: BaseActivity2, d: AdDialog, duration: Long, action: String?) : AdModule(a, d, duration, action)
class ExelbidNativeFullModule(a: BaseActivity2, d: AdDialog, duration: Long, action: String?) : AdModule(a, d, duration, action)
class ExelbidMrecFullModule(a: BaseActivity2, d: AdDialog, duration: Long, action: String?) : AdModule(a, d, duration, action)
class PubmaticNativeFullModule(a: BaseActivity2, d: AdDialog, duration: Long, action: String?) : AdModule(a, d, duration, action)
class PubmaticMrecFullModule(a: BaseActivity2, d: AdDialog, duration: Long, action: String?) : AdModule(a, d, duration, action)
class PubmaticMrec320x480Module(a: BaseActivity2, d: AdDialog, duration: Long, action: String?) : AdModule(a, d, duration, action)
class TaboolaMrecModule(a: BaseActivity2, d: AdDialog, duration: Long, action: String?) : AdModule(a, d, duration, action)
