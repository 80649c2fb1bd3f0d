package lib.page.core

import android.view.View
import com.igaworks.ssp.SSPErrorCode
import com.igaworks.ssp.part.nativead.listener.INativeAdEventCallbackListener

/** Shows the AdPopcorn native banner once it has loaded and reports the result to its adapter. */
class AdPopcornNativeListener(private val host: BannerAdPopcornNative) : INativeAdEventCallbackListener {
    override fun onNativeAdLoadSuccess() {
        host.nativeLayout?.visibility = View.VISIBLE
        host.notifyLoaded()
    }

    override fun onNativeAdLoadFailed(error: SSPErrorCode?) = host.notifyFailed(error?.errorMessage)

    override fun onImpression() {}

    override fun onClicked() = host.notifyClicked()

    override fun onAdHidden() {}
}
