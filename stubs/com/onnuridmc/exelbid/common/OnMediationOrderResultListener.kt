// Stand-in for the ExelBid SDK's mediation-order callback (the SDK is not served).
package com.onnuridmc.exelbid.common

import com.onnuridmc.exelbid.lib.ads.mediation.MediationOrderResult

interface OnMediationOrderResultListener {
    fun onMediationFail(code: Int, message: String)
    fun onMediationOrderResult(result: MediationOrderResult)
}
