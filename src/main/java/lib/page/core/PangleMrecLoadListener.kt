/*
 * Handles a Pangle banner load for a DialogHolder. On success it stores the ad, attaches an
 * interaction listener, inflates the full MREC layout, wires both close buttons and adds the
 * banner view. It then reports onLoaded to the dialog. A null ad, an SDK error or any exception
 * during setup reports onLoadFail with the same keyset model instead.
 */
package lib.page.core

import android.view.LayoutInflater
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import lib.page.core.databinding.LayoutPangleMrecFullBinding
import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig
import lib.page.core.util.ViewExtensions.onThrottleClick

class PangleMrecLoadListener(
    private val owner: DialogHolder,
    private val keysetModel: FirebaseOpenAdConfig.KeysetModel
) : PAGBannerAdLoadListener {
    override fun onAdLoaded(ad: PAGBannerAd?) {
        if (ad == null) {
            owner.dialog.onLoadFail(keysetModel)
            return
        }

        // layout 적용하기
        runCatching {
            owner.bannerAd = ad
            ad.setAdInteractionListener(PangleMrecInteractionListener(owner, keysetModel))
            owner.binding = LayoutPangleMrecFullBinding.inflate(LayoutInflater.from(owner.context))

            // 닫기 처리
            owner.binding?.progressCloseBtn?.onThrottleClick(ProgressCloseClickHandler(owner))
            owner.binding?.btnClose?.onThrottleClick(DismissDialogOnClick(owner))

            owner.binding?.banner?.let {
                it.addView(ad.bannerView)
            }
        }.onFailure {
            owner.dialog.onLoadFail(keysetModel)
            FirebaseCrashlytics.getInstance().recordException(it)
            // This returns from onAdLoaded itself, so one load reports either onLoadFail or
            // onLoaded, never both.
            return
        }
        owner.dialog.onLoaded(keysetModel)
    }

    override fun onError(i: Int, str: String?) {
        CLog.w("AD_JDI", "onError : $i, $str")
        owner.dialog.onLoadFail(keysetModel)
    }
}
