package lib.page.core

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch

/**
 * Applies catch to the upstream each time this flow is collected.
 */
class CatchFlow<T>(
    val upstream: Flow<T>,
    val catchAction: suspend FlowCollector<T>.(Throwable) -> Unit
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        // only failures of the upstream flow reach the action, downstream ones are rethrown
        upstream.catch(catchAction).collect(collector)
    }
}
