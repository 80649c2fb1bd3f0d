package lib.page.core

import kotlinx.coroutines.flow.FlowCollector

/** lib.page.core's flows: the library's Flow (the app files import it under the same name). */
typealias EventFlow<T> = kotlinx.coroutines.flow.Flow<T>

/** What a shared flow's upstream is told to do: the library's SharingCommand. */
typealias SharingCommand = kotlinx.coroutines.flow.SharingCommand

/** When a shared flow starts and stops its upstream, from the count of its subscribers (EagerSharingStrategy). */
interface SharingStrategy {
    fun start(subscriptionCount: ValueProvider<Int>): EventFlow<SharingCommand>
}

/** A flow that emits [value] once and completes. */
class SingleValueFlow<T>(private val value: T) : EventFlow<T> {
    override suspend fun collect(collector: FlowCollector<T>) = collector.emit(value)
}
