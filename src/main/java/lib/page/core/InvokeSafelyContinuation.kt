/*
 * Holds the result, exception and progress label of a suspended invokeSafely call, and re-enters
 * that call on resumption.
 */
package lib.page.core

// Continuation used when resuming the suspending invokeSafely call
internal class InvokeSafelyContinuation<T>(
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var exception: Throwable? = null
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Sets the sign bit of label before re-entering with this object as state.
        label = label or Int.MIN_VALUE
        return FlowKt.invokeSafely(null, null, null, this)
    }

}
