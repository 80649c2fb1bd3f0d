/*
 * Relays ExelBid banner results for one keyset to a BannerEventHandler, either reporting the
 * outcome or moving on to the next mediation entry after a failure.
 */
package lib.page.core

import android.view.View
import com.onnuridmc.exelbid.common.ExelBidError
import com.onnuridmc.exelbid.common.OnBannerAdListener
import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig

class ExelBidBannerListener2(
    val owner: BannerEventHandler,
    val keysetModel: FirebaseOpenAdConfig.KeysetModel
) : OnBannerAdListener {

    override fun onAdLoaded() {
        CLog.d("Exelbid onAdLoaded")
        owner.listener.onLoaded(keysetModel)
        // The loaded flag is set only after the listener has been told, so it still holds its
        // earlier value while onLoaded runs.
        owner.loaded = true

    }

    override fun onAdClicked() {}

    override fun onAdFailed(errorCode: ExelBidError, bidKey: Int) {
        CLog.d("Exelbid onAdFailed : $errorCode, $bidKey")
        owner.bannerView?.visibility = View.GONE
        // With no mediation result the failure goes straight to the listener; otherwise
        // loadNextMediation is asked to try the next entry.
        if (owner.mediationResult == null) {
            owner.listener.onLoadFail(keysetModel)
        } else {
            BannerEventHandler.loadNextMediation(owner, keysetModel)
        }
    }
}
