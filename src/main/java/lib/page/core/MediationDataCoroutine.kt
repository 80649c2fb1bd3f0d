/*
 * Runs one ExelBid mediation data request as a suspending call. The shared mutex lets only one
 * request run at a time across all instances. The coroutine stays suspended until
 * MediationResultListener resumes it on success or failure, and the results go to onResult or
 * onError.
 */
package lib.page.core

import android.content.Context
import com.onnuridmc.exelbid.ExelBid
import com.onnuridmc.exelbid.lib.ads.mediation.MediationOrderResult
import com.onnuridmc.exelbid.lib.ads.mediation.MediationType
import java.util.ArrayList
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.withLock

private val mutex = ExelbidSynchronizer.mutex

class MediationDataCoroutine(
    private val context: Context,
    private val unitId: String,
    private val mediationTypes: ArrayList<MediationType>,
    private val onResult: Function1<MediationOrderResult, Unit>,
    private val onError: Function2<Int, String, Unit>
) {
    suspend fun invokeSuspend() {
        mutex.withLock {
            suspendCancellableCoroutine<Unit> { continuation ->
                ExelBid.getMediationData(context, unitId, mediationTypes, MediationResultListener(continuation, onResult, onError))
                // Nothing extra is done on cancellation; withLock still releases the mutex.
                continuation.invokeOnCancellation(IgnoreErrorHandler)
            }
        }
    }
}
