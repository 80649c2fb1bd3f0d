/*
 * Keeps an in-memory map from id to CacheEntry in front of an EntryStorage. Reads are served from
 * the map first, and only the missing ids are read from storage. Saves write to the map before
 * they write to storage. Evictions drop only the ids that storage reports as removed. Storage
 * errors come back wrapped as RepositoryError in each result.
 */
package lib.page.core

import androidx.annotation.UiThread

class PageRepository(dataSource: DefaultEntryStorage) : CacheDataSource {

    private val dataSource: EntryStorage = dataSource

    private val cache = mutableMapOf<String, CacheEntry>()

    private fun List<StorageError>.toWrappers(): ArrayList<RepositoryError> = ArrayList<RepositoryError>(map { RepositoryError(it) })

    @UiThread
    override fun evict(request: RemoveRequest): EvictResult {
        val result = dataSource.remove(request)

        val removeIds = result.removedIds
        val newWrappers = result.errors.toWrappers()
        // Ids that storage failed to remove stay in the cache. Their errors are returned
        // alongside.
        removeIds.forEach { id ->
            cache.remove(id)
        }

        return EvictResult(newWrappers, removeIds)
    }


    @UiThread
    override fun fetchByIds(ids: List<String>): FetchResult {
        if (ids.isEmpty()) {
            return FetchResult.EMPTY
        }
        val cachedItems = ArrayList<CacheEntry>(ids.size)
        // Using a set means a repeated missing id is read from storage only once. A repeated
        // cached id, however, is added to cachedItems once per occurrence.
        val needToFetchIds = ids.toMutableSet()
        ids.forEach { id -> cache[id]?.let { result -> cachedItems.add(result); needToFetchIds.remove(id) } }

        if (needToFetchIds.isNotEmpty()) {
            val newWrappers = mutableListOf<RepositoryError>()
            val result = dataSource.read(needToFetchIds)
            newWrappers.addAll(result.errors.toWrappers())
            val remoteItems = FetchResult(result.items, newWrappers)
            remoteItems.items.forEach { wrapper ->
                cache[wrapper.id] = wrapper
            }
            // Cached entries come first and fetched entries follow. For ids [a, b] where only b is
            // cached, the result order is b, a.
            return FetchResult(cachedItems + remoteItems.items, remoteItems.errors)
        }

        return FetchResult(cachedItems, listOf())
    }

    @UiThread
    override fun saveAll(request: CacheDataSource.SaveRequest): FetchResult {
        // The cache is updated before storage saves. Items stay cached even when the save reports
        // errors, and they are still returned as items.
        request.items.forEach { cache[it.id] = it }
        val result = dataSource.save(request.items, request.saveMode)
        val newWrappers = mutableListOf<RepositoryError>()
        newWrappers.addAll(result.errors.toWrappers())

        return FetchResult(request.items, newWrappers)
    }
}
