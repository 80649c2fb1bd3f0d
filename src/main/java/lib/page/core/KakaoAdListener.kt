/*
 * Relays AdFit banner events to ExelBidMediationBanner, which handles clicks, shows and moving to
 * the next mediation.
 */
package lib.page.core

import android.view.View
import com.kakao.adfit.ads.AdListener
import lib.page.core.util.EventLogger

class KakaoAdListener(@JvmField val host: ExelBidMediationBanner) : AdListener {

    // 광고 클릭했을 때
    override fun onAdClicked() {
        host.reportClick()
    }

    override fun onAdFailed(errCode: Int) {
        EventLogger.sendEventLog("exelbid_b_med_error_adf", errCode.toString())
        host.loadNextMediation()
    }

    // 광고 표시했을 때
    override fun onAdLoaded() {
        // adView is set before reportShow, so the host already holds the AdFit view when it
        // reports.
        host.adView = host.adFitBanner
        host.adView?.visibility = View.VISIBLE
        host.reportShow()
    }
}
