package lib.page.core

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * [Flow] implementation that executes a given function before the upstream is collected.
 */
class OnStartFlow<T>(val upstream: Flow<T>, val action: suspend FlowCollector<T>.() -> Unit) : Flow<T> {
  override suspend fun collect(collector: FlowCollector<T>) {
    val safeCollector = SafeCollector(collector, coroutineContext)
    try {
      safeCollector.action()
    } finally {
      // Released even if action throws, before upstream starts; upstream receives the unwrapped
      // collector.
      safeCollector.releaseIntercepted()
    }
    upstream.collect(collector)
  }
}
