/*
 * Wraps another collector and forwards only non-empty lists to it, dropping empty ones.
 */
package net.melsara.category

import kotlinx.coroutines.flow.FlowCollector

class FilterNonEmptyCollector<T>(private val downstream: FlowCollector<List<T>>) : FlowCollector<List<T>> {
    override suspend fun emit(value: List<T>) {
        if (value.isNotEmpty()) {
            downstream.emit(value)
        }
    }
}
