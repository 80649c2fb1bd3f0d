package lib.page.core

import android.content.Context
import android.view.View
import com.onnuridmc.exelbid.lib.ads.mediation.MediationOrderResult
import com.onnuridmc.exelbid.lib.ads.mediation.MediationType
import kotlinx.coroutines.launch

/** MediationController under the name its order handler, fail action and listeners give it. */
typealias ExelBidBannerAd = MediationController

/** A network filled the slot: it is shown and the banner waterfall stops. */
fun ExelBidBannerAd.onNativeAdLoaded() {
    adLayout.visibility = View.VISIBLE
    notifyLoaded()
}

/** Asks ExelBid for the mediation order of an ad unit, one request at a time (MediationDataCoroutine). */
object MediationOrderLoader {
    fun load(
        context: Context,
        unitId: String,
        types: ArrayList<MediationType>,
        onResult: (MediationOrderResult) -> Unit,
        onError: (Int, String) -> Unit
    ) {
        ExelbidSynchronizer.scope.launch { MediationDataCoroutine(context, unitId, types, onResult, onError).invokeSuspend() }
    }
}
