package lib.page.core

import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.igaworks.ssp.SdkInitListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The AdPopcorn mediation banner under the name BannerAttachJob gives it. */
typealias BannerAdPopcorn_N_MED = AdPopcornNativeBanner

/**
 * Waits for the AdPopcorn SDK to start: past the "adpopcorn_timeout" (2000 ms by default) since
 * startTime the banner fails on the main thread. The SDK's start cancels this wait.
 */
suspend fun awaitInitTimeout(host: AdHost, startTime: Long) {
    val timeout = PrefsStore2.getLong(2000L, "adpopcorn_timeout")
    delay(timeout - (System.currentTimeMillis() - startTime))
    withContext(Dispatchers.Main) {
        host.notifyFailed("AdPopcorn initialize Timeout")
    }
}

/** Once the AdPopcorn SDK has started, the banner is attached and loaded (BannerAttachJob). */
fun initCallback(startTime: Long, host: AdPopcornNativeBanner, timeoutJob: CoroutineJob, container: ViewGroup) =
    SdkInitListener {
        lib.page.core.util.CLog.d("AdPopcorn init ${System.currentTimeMillis() - startTime} ms")
        host.mActivity.lifecycleScope.launch(Dispatchers.Main, block = BannerAttachJob(host, timeoutJob, container))
    }
