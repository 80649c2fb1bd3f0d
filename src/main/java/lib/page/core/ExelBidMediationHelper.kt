package lib.page.core

import android.content.Context
import com.onnuridmc.exelbid.ExelBid
import com.onnuridmc.exelbid.common.OnMediationOrderResultListener
import com.onnuridmc.exelbid.lib.ads.mediation.MediationOrderResult
import com.onnuridmc.exelbid.lib.ads.mediation.MediationType

/** Asks ExelBid in which order the banner mediation (ExelBidMediationBanner) tries its networks. */
object ExelBidMediationHelper {
    fun requestMediation(
        context: Context,
        unitId: String?,
        types: ArrayList<MediationType?>,
        onOrder: (MediationOrderResult) -> Unit,
        onFail: (Int, String?) -> Unit
    ) = ExelBid.getMediationData(context, unitId, ArrayList(types.filterNotNull()), object : OnMediationOrderResultListener {
        override fun onMediationOrderResult(result: MediationOrderResult) = onOrder(result)

        override fun onMediationFail(code: Int, message: String) = onFail(code, message)
    })
}

/** The order has come: the mediation keeps it and tries its first network. */
class MediationLoadListener(private val host: ExelBidMediationBanner) : (MediationOrderResult) -> Unit {
    override fun invoke(result: MediationOrderResult) {
        host.mediationOrder = result
        host.loadNextMediation()
    }
}

/** No order: the banner fails and the waterfall moves on. */
class MediationErrorListener(private val host: ExelBidMediationBanner) : (Int, String?) -> Unit {
    override fun invoke(code: Int, message: String?) = host.notifyFailed("MEDIATION FAIL :: $message($code)")
}

/**
 * The ExelBid banner view and the step after its failure under the names BannerExelBidListener calls: the
 * mediation (ExelBidMediationBanner) tries its next network, the single ExelBid banner (ExelBidBanner) fails.
 */
fun AdHost.bannerView() = if (this is ExelBidMediationBanner) exelbidView else adView!!

fun AdHost.handleLoadFailure() = if (this is ExelBidMediationBanner) loadNextMediation() else notifyFailed("NO FILL")
