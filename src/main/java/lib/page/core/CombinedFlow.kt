/*
 * Joins two flows into one that, once both have emitted, yields the combiner's result on each
 * later emission from either.
 */
package lib.page.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

class CombinedFlow<A, B, R>(val flowA: Flow<A>, val flowB: Flow<B>, val combiner: suspend (A,B) -> R): Flow<R> {
    override suspend fun collect(collector: FlowCollector<R>) {
        flowA.combine(flowB, combiner).collect(collector)
    }
}
