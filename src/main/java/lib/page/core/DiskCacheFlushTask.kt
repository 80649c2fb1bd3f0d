/*
 * Under the cache's lock, trims the cache to size and rebuilds the journal when it is needed,
 * recording failures as flags on the cache instead of throwing.
 */
package lib.page.core

import java.io.IOException

/**
 * 캐시 크기를 줄이고 필요하면 저널을 다시 만드는 task
 */
internal class DiskCacheFlushTask(private val cache: DiskCache, name: String)
    : BackgroundTask(name, true) {

    override fun execute(): Long {
        synchronized(cache) {
            // Does no work once the cache is closed or before it is initialized.
            if (!cache.initialized || cache.closed) {
                return -1
            }

            try {
                cache.trimToSize()
            } catch (e: IOException) {
                cache.journalWriteFailed = true
            }

            try {
                if (cache.needsRebuild()) {
                    cache.rebuildJournal()
                    cache.redundantOpCount = 0
                }
            } catch (e: IOException) {
                cache.cleanupFailed = true
                // After a failed rebuild, later journal writes go to a discarding sink.
                cache.journalWriter = DiscardSink().buffer()
            }
        }

        return -1
    }
}
