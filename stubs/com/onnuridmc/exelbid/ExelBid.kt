// Stand-in for the ExelBid SDK entry point (not served; ad services are not rebuilt): the mediation
// order request never fills.
package com.onnuridmc.exelbid

import android.content.Context
import com.onnuridmc.exelbid.common.OnMediationOrderResultListener
import com.onnuridmc.exelbid.lib.ads.mediation.MediationType

object ExelBid {
    const val ERROR_NO_FILL = 3

    fun getMediationData(
        context: Context,
        unitId: String?,
        types: ArrayList<MediationType>?,
        listener: OnMediationOrderResultListener
    ) {
        listener.onMediationFail(ERROR_NO_FILL, "no fill")
    }
}
