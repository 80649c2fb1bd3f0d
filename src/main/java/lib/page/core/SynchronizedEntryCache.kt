/*
 * Pairs a source and executor with a String-keyed CacheEntry map wrapped by
 * Collections.synchronizedMap, so single calls lock, but iteration needs manual synchronization.
 */
package lib.page.core

import java.util.Collections

class SynchronizedEntryCache(val source: EntrySource, val executor: ViewModel2) {
    val entries = Collections.synchronizedMap(mutableMapOf<String, CacheEntry>())
}
