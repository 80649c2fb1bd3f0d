/*
 * Wraps a continuation so that resuming it can go through a coroutine dispatcher; context and the
 * other members come from the wrapped continuation by delegation.
 */
package lib.page.core

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineDispatcher

/** A continuation that resumes through [dispatcher] (kotlinx.coroutines' DispatchedContinuation, internal there). */
class DispatchedContinuation<in T>(
    @JvmField val dispatcher: CoroutineDispatcher,
    @JvmField val continuation: Continuation<T>,
) : Continuation<T> by continuation {
    override fun resumeWith(result: Result<T>) {
        // When the dispatcher needs no dispatch, as Dispatchers.Unconfined reports, the result
        // resumes at once on the caller's thread.
        if (dispatcher.isDispatchNeeded(context)) dispatcher.dispatch(context) { continuation.resumeWith(result) }
        else continuation.resumeWith(result)
    }

    override fun toString(): String = "DispatchedContinuation[$dispatcher, ${continuation.toDebugString()}]"
}
