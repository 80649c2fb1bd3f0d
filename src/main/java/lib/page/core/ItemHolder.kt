/*
 * Plain holder grouping a slot number, an execution context, a cache mode and an event flow.
 */
package lib.page.core

class ItemHolder<T>(
    slot: Int,
    spec: ExecutionContext,
    cache: CacheMode,
    provider: EventFlow<T>,
) {
    val provider: EventFlow<T> = provider
    val slot: Int = slot
    val cache: CacheMode = cache
    val spec: ExecutionContext = spec
}
