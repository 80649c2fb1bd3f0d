/*
 * Passes Cauly banner events to its host: receiving an ad sets j to true and calls i, and opening
 * a landing screen calls g.
 */
package lib.page.core

import com.fsn.cauly.CaulyAdView
import com.fsn.cauly.CaulyAdViewListener
import lib.page.core.util.CLog

class CaulyBannerListener(val owner: CaulyBannerHost) : CaulyAdViewListener {
    override fun onCloseLandingScreen(p0: CaulyAdView) {
        CLog.i("banner AD landing screen closed.");
    }

    override fun onFailedToReceiveAd(view: CaulyAdView, errorCode: Int, errorMsg: String) {
        // Every failure pauses the view, but h gets the error only while j is false, so once an ad
        // has been received h is not called.
        view.pause()
        if (!owner.j) {
            owner.h("ErrorCode : ${errorCode}, ErrorMsg : $errorMsg")
        }
    }

    override fun onReceiveAd(p0: CaulyAdView, isChargeableAd: Boolean) {
        owner.j = true
        owner.i()

    }

    override fun onShowLandingScreen(p0: CaulyAdView) {
        CLog.i("banner AD landing screen opened.");
        owner.g()
    }
}
