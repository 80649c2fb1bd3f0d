package lib.page.core

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

/**
 * A wrapper for a [CancellableContinuationImpl] that is used as a callback on a [Task].
 */
class TaskCompletionResumer<TResult>(continuation: CancellableContinuationImpl<TResult>): OnCompleteListener<TResult> {
    val continuation = continuation as CancellableContinuation<Any?>
    /**
     * This method is invoked when the Task completes successfully or
     * with failure.
     */
    override fun onComplete(task: Task<TResult>) {
        // An exception takes priority; without one, a canceled task cancels the continuation, and
        // only a successful task passes its result on.
        val exception = task.exception
        if (exception == null) {
            if (task.isCanceled) {
                continuation.cancel(null)
            } else {
                continuation.resume(task.result)
            }
        } else {
            continuation.resumeWithException(exception)
        }
    }
}
