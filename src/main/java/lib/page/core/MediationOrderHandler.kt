/*
 * Receives an Exelbid mediation order and logs it. When the order is non-empty, it stores the
 * order on the banner controller and asks the controller to request an ad.
 */
package lib.page.core

import com.onnuridmc.exelbid.lib.ads.mediation.MediationOrderResult
import kotlin.jvm.internal.Lambda
import lib.page.core.util.CLog

class MediationOrderHandler(
    private val controller: ExelBidBannerAd
) : Lambda<Unit>(1), (MediationOrderResult) -> Unit {
    override fun invoke(mediationOrderResult: MediationOrderResult) {
        CLog.d("DEV_AD", "Exelbid onMediationOrderResult")
        if (mediationOrderResult.size > 0) {
            controller.mediationOrder = mediationOrderResult
            controller.requestAd()
        }
    }
}
