/*
 * Hosts an AdPie native ad inside a banner container. `init` reads the media and native slot keys
 * and initializes the shared AdPie SDK once. It sets `initialized` only when the ad config is
 * enabled. `attach` needs that flag; on its first call it inflates a hidden native layout and
 * binds its child ids. It then creates the `NativeAd` with the slot and a listener and registers
 * the layout as `adView`. Every later `attach` reuses that view and only asks the existing ad to
 * load again.
 */
package lib.page.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.gomfactory.adpie.sdk.AdPieSDK
import com.gomfactory.adpie.sdk.NativeAd
import com.gomfactory.adpie.sdk.nativeads.NativeAdViewBinder
import lib.page.core.util.CLog

class AdPieNativeBanner(key: String, config: KeysetConfig) : AdHost(key, config) {

    var slotId: String? = null
    var nativeAd : NativeAd? = null
    var nativeLayout :RelativeLayout? = null

    override fun attach(container: ViewGroup) {
        super.attach(container)

        // If `init` did not run with the ad config enabled, the host reports an error and never
        // builds or loads an ad.
        if (!initialized) {
            reportError("NOT init SDK")
            return
        }

        // `adView` is set on the first pass, so later calls skip view creation and go straight to
        // `loadAd`.
        if (adView == null) {
            val resLayout = R.layout.view_native_adpie

            // The binder maps the ids of the inflated layout's title, description, icon, main
            // image, call-to-action and opt-out views to the ad's fields.
            val nabBinder = NativeAdViewBinder.Builder(resLayout)
                .setTitleId(R.id.native_ad_title)
                .setDescriptionId(R.id.native_ad_description)
                .setIconImageId(R.id.native_ad_icon)
                .setMainId(R.id.native_ad_main)
                .setCallToActionId(R.id.native_ad_cta)
                .setOptOutId(R.id.native_optout)
                .build()

            val rootView: View =
                LayoutInflater.from(AppConfig.getAppContext()).inflate(resLayout, null)
            nativeLayout = rootView as RelativeLayout
            // The layout starts as GONE, so nothing is visible in the container right after
            // attach.
            nativeLayout!!.visibility = View.GONE

            nativeAd = NativeAd(context, nabBinder)
            nativeAd!!.setSlotId(slotId)
            nativeAd!!.setAdListener(BannerAdListener(this@AdPieNativeBanner))

            adView = nativeLayout
            attachView(nativeLayout!!, container)
        }

        nativeAd?.loadAd()
    }

    override fun key(): String {
        return "adpie_n"
    }

    override fun init(activity: BaseActivity2) {
        super.init(activity)

        if (AdConfigCheck.isEnabled(adConfig)) {
            val MEDIA_ID = getAdKey("adpie_media_id")
            // The SDK is a process-wide singleton, so initialize is skipped when another caller
            // already did it.
            if(!AdPieSDK.getInstance().isInitialized()) {
                AdPieSDK.getInstance().initialize(AppConfig.getAppContext(), MEDIA_ID)
            }
            slotId = getAdKey("adpie_native_slot_id")
            CLog.d("DEVTAG", "SLOT_KEY :: $slotId")
            initialized = true
        }
    }

    override fun destroy() {
        if (nativeAd != null) {
            // The reference is cleared after destroy, so a second `destroy` call does nothing.
            nativeAd!!.destroy()
            nativeAd = null
        }
    }
}
