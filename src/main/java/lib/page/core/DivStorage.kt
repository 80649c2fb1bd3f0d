package lib.page.core

// The stored cards that PageRepository caches (EntryStorage, FetchResult ...): own code, written from
// PageRepository's calls. DefaultEntryStorage keeps the entries in memory.

class StorageError(val id: String?, val message: String)

class RepositoryError(val error: StorageError)

class RemoveRequest(val ids: Set<String>)

class StorageResult(
    val items: List<CacheEntry> = emptyList(),
    val removedIds: List<String> = emptyList(),
    val errors: List<StorageError> = emptyList()
)

class EvictResult(val errors: List<RepositoryError>, val removedIds: List<String>)

class FetchResult(val items: List<CacheEntry>, val errors: List<RepositoryError>) {
    companion object {
        @JvmField val EMPTY = FetchResult(emptyList(), emptyList())
    }
}

interface CacheDataSource {
    enum class SaveMode { SKIP_ELEMENT_IF_EXISTS, OVERWRITE }

    class SaveRequest(val items: List<CacheEntry>, val saveMode: SaveMode = SaveMode.OVERWRITE)

    fun evict(request: RemoveRequest): EvictResult
    fun fetchByIds(ids: List<String>): FetchResult
    fun saveAll(request: SaveRequest): FetchResult
}

interface EntryStorage {
    fun remove(request: RemoveRequest): StorageResult
    fun read(ids: Set<String>): StorageResult
    fun save(items: List<CacheEntry>, saveMode: CacheDataSource.SaveMode): StorageResult
}

/** Entries by id in memory; a missing id reads as an error, an existing one is kept or replaced by the save mode. */
class DefaultEntryStorage : EntryStorage {
    private val entries = linkedMapOf<String, CacheEntry>()

    override fun remove(request: RemoveRequest): StorageResult =
        StorageResult(removedIds = request.ids.filter { entries.remove(it) != null })

    override fun read(ids: Set<String>): StorageResult {
        val found = ids.mapNotNull { entries[it] }
        val errors = ids.filter { it !in entries }.map { StorageError(it, "No entry with id $it") }
        return StorageResult(items = found, errors = errors)
    }

    override fun save(items: List<CacheEntry>, saveMode: CacheDataSource.SaveMode): StorageResult {
        items.forEach {
            if (saveMode == CacheDataSource.SaveMode.OVERWRITE || it.id !in entries) entries[it.id] = it
        }
        return StorageResult(items = items)
    }
}

/** Raw JSON records, the statement that stores them, and who hears of a failed one (ExecuteStatementsAction). */
class RawJson
class StatementExecutor
interface FailedTransactionsListener {
    companion object {
        @JvmField val DEFAULT = object : FailedTransactionsListener {}
    }
}
class RawJsonsStatement(val rawJsons: List<RawJson>, val listener: FailedTransactionsListener)
