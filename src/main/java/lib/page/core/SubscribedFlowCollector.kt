/*
 * Collector that passes each value straight downstream and, on subscription, runs its action
 * against a SafeCollector wrapping the downstream in the current coroutine context.
 */
package lib.page.core

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.FlowCollector

class SubscribedFlowCollector<T>(
    val downstream: FlowCollector<T>,
    val action: suspend (FlowCollector<T>) -> Unit
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        downstream.emit(value)
    }

    suspend fun onSubscription() {
        val collector = SafeCollector(downstream, coroutineContext)
        try {
            action(collector)
        } finally {
            // Done in finally, so it happens even when the action throws.
            collector.releaseIntercepted()
        }

        // A chained subscribed collector runs its own action as well
        val originalDownstream = downstream
        // Actions run outermost first, since the inner one is called after this action finishes.
        if (originalDownstream is SubscribedFlowCollector<*>) {
            originalDownstream.onSubscription()
        }
    }
}
