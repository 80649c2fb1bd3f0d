/*
 * Bundles a cache store, timer, task config and executor into one object. configSource is accepted
 * but not stored.
 */
package lib.page.core

import java.util.concurrent.ExecutorService

class TaskContext(
    val cacheStore: CacheStore,
    val timer: Timer,
    configSource: ConfigSource,
    val config: TaskConfig,
    val executor: ExecutorService
) {
}
