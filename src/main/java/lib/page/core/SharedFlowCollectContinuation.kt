/*
 * Continuation that resumes SharedFlowImpl.collectSuspendImpl: invokeSuspend saves the result,
 * marks label, re-enters collectSuspendImpl with itself and reports COROUTINE_SUSPENDED.
 */
package lib.page.core

@DebugMetadata(c = "kotlinx.coroutines.flow.SharedFlowImpl", f = "SharedFlow.kt", l = [372, 379, 382], m = "collect\$suspendImpl")
class SharedFlowCollectContinuation<T>(
    val sharedFlow: SharedFlowImpl<T>,
    completion: Continuation<in SharedFlowCollectContinuation<*>>?,
) : ContinuationImpl(completion as Continuation<Any?>?) {
    var flow: SharedFlowImpl<T>? = null
    var collector: FlowCollector<*>? = null
    var slot: SharedFlowSlot? = null
    var subscriber: CoroutineJob? = null
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Setting only the sign bit keeps label's lower bits intact.
        label = label or Int.MIN_VALUE
        SharedFlowImpl.collectSuspendImpl(sharedFlow, null, this)
        return CoroutineSingletons.COROUTINE_SUSPENDED
    }
}
