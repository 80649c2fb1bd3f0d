/*
 * Exposes a StateFlow of lists as a flow that skips empty values by wrapping each collector in a
 * FilterNonEmptyCollector.
 */
package net.melsara.category

import kotlinx.coroutines.flow.Flow as EventFlow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow as ValueProvider

class NonEmptyListFlow<T>(private val source: ValueProvider<List<T>>) : EventFlow<List<T>> {
    override suspend fun collect(collector: FlowCollector<List<T>>) {
        source.collect(FilterNonEmptyCollector(collector))
    }
}
