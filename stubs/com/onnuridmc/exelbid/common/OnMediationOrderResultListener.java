// Stand-in for the ExelBid SDK's mediation-order callback (the SDK is not served). A Java interface,
// as the SDK's is: its callers override the message as String and as String?.
package com.onnuridmc.exelbid.common;

import com.onnuridmc.exelbid.lib.ads.mediation.MediationOrderResult;

public interface OnMediationOrderResultListener {
    void onMediationFail(int code, String message);

    void onMediationOrderResult(MediationOrderResult result);
}
