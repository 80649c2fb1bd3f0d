package lib.page.core

import com.onnuridmc.exelbid.common.ExelBidError
import com.onnuridmc.exelbid.common.OnAdNativeListener
import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig

/**
 * The ExelBid native ad's callbacks in ExelbidAdFitNativeFullMediation: a loaded ad is reported to
 * the dialog, a failure moves the mediation on to the next network of the order.
 */
class ExelbidNativeListener(
    private val host: ExelbidAdFitNativeFullMediation,
    private val keysetModel: FirebaseOpenAdConfig.KeysetModel
) : OnAdNativeListener {
    override fun onLoaded() = host.adMediationListener.onLoaded()

    override fun onFailed(error: ExelBidError) {
        CLog.d("JDI_LOG", "Exelbid native failed : $error")
        host.requestMediation(keysetModel)
    }

    override fun onClick() = host.dialog.onClick()
}
