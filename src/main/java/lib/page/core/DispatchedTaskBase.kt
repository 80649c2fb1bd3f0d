/*
 * Runs a scheduled task that resumes a coroutine continuation with a state supplied by the
 * subclass. `run` installs the continuation's thread context and takes the state. It chooses
 * between a cancellation failure, an exceptional result or a success, and restores the context
 * afterwards. The task context's `afterTask` cleanup always runs last. Any exception from these
 * steps or from the cleanup is routed to `handleFatalException`, which reports it to the delegate
 * context's exception handling.
 */
package lib.page.core

import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation

@Suppress("UNCHECKED_CAST")
abstract class DispatchedTaskBase<in T>(
    @JvmField var resumeMode: Int
) : ScheduledTask() {

    abstract fun getDelegate(): Continuation<T>

    abstract fun takeState(): Any?

    open fun <T> unboxState(state: Any?): T {
        return state as T
    }

    /**
     * Only a `FailedState` yields a cause; any other state, including null, yields null.
     */
    open fun getExceptionalResult(state: Any?): Throwable? {
        val failed = state as? FailedState
        return failed?.cause
    }

    open fun onCancellation(state: Any?, cause: CancellationException) {}

    final override fun run() {
        // Captured before the try so the outer finally can still run `afterTask` if `getDelegate`
        // throws.
        val taskContext = this.taskContext
        var fatalException: Throwable? = null
        try {
            val delegate = getDelegate() as ResumableContinuation<T>
            val continuation = delegate.continuation
            val context = continuation.context
            val oldValue = ThreadContextSupport.updateContext(context, delegate.countOrElement)
            // When the previous context value is not `NO_ELEMENTS`, an undispatched completion may
            // take over the restoring; otherwise the context is restored directly.
            val undispatched = if (oldValue !== ThreadContextSupport.NO_ELEMENTS) {
                ContextCompletion.updateUndispatchedCompletion(continuation, context, oldValue)
            } else {
                null
            }
            try {
                val state = takeState()
                val exception = getExceptionalResult(state)
                /*
                 * Check whether continuation was originally resumed with an exception.
                 * If so, it dominates cancellation, otherwise the original exception
                 * will be silently lost.
                 */
                val job = if (exception == null && (resumeMode == 1 || resumeMode == 2)) continuation.context[CoroutineJob.Key] else null
                // Example: in mode 1 with a successful state and an inactive job, `onCancellation`
                // is called and the continuation resumes with the job's cancellation exception.
                if (job != null && !job.isActive) {
                    val cause = job.getCancellationException()
                    onCancellation(state, cause)
                    continuation.resumeWith(Result.failure(cause))
                } else {
                    if (exception != null) {
                        continuation.resumeWith(Result.failure(exception))
                    } else {
                        continuation.resumeWith(Result.success(unboxState(state)))
                    }
                }
            } finally {
                // The context is restored unless the undispatched completion reports that it will
                // clear the context itself.
                if (undispatched == null || undispatched.clearThreadContext()) {
                    ThreadContextSupport.restoreContext(context, oldValue)
                }
            }
        } catch (e: Throwable) {
            fatalException = e
        } finally {
            // `afterTask` runs even after a fatal exception; its own failure is caught and passed
            // on as the second argument.
            val result = runCatching { taskContext.afterTask() }
            handleFatalException(fatalException, result.exceptionOrNull())
        }
    }

    /**
     * Reports an exception that escaped [run] or the task context cleanup
     * to the exception handling of the delegate's context.
     */
    fun handleFatalException(exception: Throwable?, finallyException: Throwable?) {
        // If both exceptions exist, the cleanup failure is attached as suppressed to the first
        // one. `cause` is non-null below because at least one of the two is non-null.
        if (exception === null && finallyException === null) return
        if (exception !== null && finallyException !== null) {
            MathUtils.addSuppressed(exception, finallyException)
        }
        val cause = exception ?: finallyException
        val reason = CoroutineMachineryError(
            "Fatal exception in coroutines machinery for $this. Please read KDoc to 'handleFatalException' method and report this incident to maintainers",
            cause!!
        )
        CoroutineExceptions.handleCoroutineException(getDelegate().context, reason)
    }

}
