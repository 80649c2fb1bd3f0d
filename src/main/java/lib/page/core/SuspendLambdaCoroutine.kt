/*
 * Minimal coroutine object that records its input value and completion and keeps the outcome. It
 * starts as its own completion, startCoroutine swaps in the caller's frame and value, and
 * resumeWith clears the completion and stores the result in state, which begins as an undefined
 * marker.
 */
package lib.page.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class SuspendLambdaCoroutine<T, R>(
    value: Unit,
    val block: Function3<CoroutineBase<*, *>, Any?, Continuation<Any?>, Any?>,
) : CoroutineBase<T, R>(), Continuation<R> {
    var value: Any? = value
    @Suppress("UNCHECKED_CAST")
    var completion: Continuation<Any?>? = this as Continuation<Any?>
    var state: Result<Any?> = ResultMarkers.UNDEFINED

    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    override fun resumeWith(result: Result<R>) {
        completion = null
        state = result
    }

    override fun startCoroutine(value: Unit, completion: ContinuationFrame) {
        this.completion = completion
        this.value = value
    }
}
