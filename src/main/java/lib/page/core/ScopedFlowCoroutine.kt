/*
 * Runs block with the given collector in a new coroutine scope and returns once all its children
 * finish.
 */
package lib.page.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun scopedFlow(
    block: suspend CoroutineScope.(FlowCollector<*>) -> Unit,
    flow: FlowCollector<*>
) = coroutineScope {
    block(flow)
}
