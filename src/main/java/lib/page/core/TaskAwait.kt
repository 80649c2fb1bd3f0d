/*
 * Suspends until a Play services Task finishes, returning its result, rethrowing its exception, or
 * throwing CancellationException if it was cancelled.
 */
package lib.page.core

import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend inline fun <T> Task<T>.await(): T {
    // fast path
    if (isComplete) {
        @Suppress("UNCHECKED_CAST")
        val e = exception
        return if (e == null) {
            if (isCanceled) {
                throw CancellationException("Task $this was cancelled normally.")
            } else {
                result as T
            }
        } else {
            throw e
        }
    }

    // Otherwise the continuation is handed to a completion listener that runs on
    // CompletionExecutor.INSTANCE.
    return suspendCancellableCoroutine { cont ->
        addOnCompleteListener(CompletionExecutor.INSTANCE, TaskCompletionResumer(cont))
    }
}
