package lib.page.core

import com.onnuridmc.exelbid.common.OnMediationOrderResultListener
import com.onnuridmc.exelbid.lib.ads.mediation.MediationOrderResult

/** The ExelBid mediation-order callback in the form MediationBannerAd implements it. */
interface MediationListener : OnMediationOrderResultListener {
    fun onResponse(result: MediationOrderResult)
    fun onFail(errorCode: Int)

    override fun onMediationFail(code: Int, message: String) = onFail(code)
    override fun onMediationOrderResult(result: MediationOrderResult) = onResponse(result)
}

/** Keys whose one-time setup has run in this process. */
object HashUtils {
    private val done = HashSet<String?>()

    /** True the first time a key is seen, false after. */
    fun checkOnce(key: String?): Boolean = synchronized(done) { done.add(key) }
}
