/*
 * Bridges the ad SDK's InitializationListener to a coroutine, resuming the waiting
 * CancellableContinuation with true once initialization completes.
 */
package lib.page.core

import com.yandex.mobile.ads.common.InitializationListener
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.InternalCoroutinesApi

class MobileAdsInitCallback(private val cont: CancellableContinuation<Boolean>) :
    InitializationListener {
    @OptIn(InternalCoroutinesApi::class)
    override fun onInitializationCompleted() {
        // tryResume returns a token only while the continuation is still active; if it was already
        // resumed or cancelled, for instance by a timeout, it returns null and the callback does
        // nothing instead of throwing.
        cont.tryResume(true)?.let { cont.completeResume(it) }
    }
}
