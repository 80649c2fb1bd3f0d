/*
 * Bridges ExelBid's mediation callbacks to a suspended coroutine. Each callback posts its handler
 * to the main thread through the shared scope, then resumes the continuation so the caller can
 * release its lock. tryResume returns null once the continuation has been resumed or cancelled, so
 * a late or second callback does not resume it again.
 */
package lib.page.core

import com.onnuridmc.exelbid.common.OnMediationOrderResultListener
import com.onnuridmc.exelbid.lib.ads.mediation.MediationOrderResult
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.launch

@OptIn(InternalCoroutinesApi::class)
class MediationResultListener(
    private val continuation: CancellableContinuation<Unit>,
    private val onResult: Function1<MediationOrderResult, Unit>,
    private val onError: Function2<Int, String, Unit>
): OnMediationOrderResultListener {
    override fun onMediationFail(code: Int, message: String) {
        // The handler is launched rather than called, so it runs on Main and may run after the
        // resume below.
        ExelbidSynchronizer.scope.launch(Dispatchers.Main) {
            onError(code, message)
        }
        continuation.tryResume(Unit)?.let { continuation.completeResume(it) }
    }

    override fun onMediationOrderResult(result: MediationOrderResult) {
        ExelbidSynchronizer.scope.launch(Dispatchers.Main) {
            onResult(result)
        }
        continuation.tryResume(Unit)?.let { continuation.completeResume(it) }
    }
}
