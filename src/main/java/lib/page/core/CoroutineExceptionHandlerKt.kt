/*
 * Routes a coroutine failure to the TaskExceptionHandler found in the context, and falls back to
 * handleCoroutineExceptionImpl when none is set or when that handler throws.
 */
package lib.page.core

import kotlin.coroutines.CoroutineContext

fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
    // A handler from the context takes precedence; otherwise the fallback handling is used
    try {
        val handler = context[TaskExceptionHandler.Key]
        if (handler != null) {
            handler.handleException(context, exception)
            return
        }
    } catch (t: Throwable) {
        // Only a different throwable is wrapped, with the original exception passed to
        // ThrowableHelpers.addSuppressedTo; a rethrow of the same exception is forwarded
        // unchanged.
        if (exception !== t) {
            val sourcePair = RuntimeException("Exception while trying to handle coroutine exception", t)
            ThrowableHelpers.addSuppressedTo(sourcePair, exception)
            handleCoroutineExceptionImpl(context, sourcePair)
        } else {
            handleCoroutineExceptionImpl(context, exception)
        }
        return
    }
    handleCoroutineExceptionImpl(context, exception)
}
