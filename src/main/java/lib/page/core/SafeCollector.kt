package lib.page.core

import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext

/**
 * The collector that a flow's own action emits to (OnStartFlow, SubscribedFlowCollector): it passes
 * values on to the downstream collector and refuses emissions from another coroutine than the one
 * collecting.
 */
class SafeCollector<T>(
    private val collector: FlowCollector<T>,
    private val collectContext: CoroutineContext,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        check(currentCoroutineContext()[Job] === collectContext[Job]) {
            "Flow invariant is violated: emission from another coroutine is detected"
        }
        collector.emit(value)
    }

    /** Called when the action is done with this collector; it holds nothing between emissions. */
    fun releaseIntercepted() {}
}
