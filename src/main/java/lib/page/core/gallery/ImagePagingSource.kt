/*
 * Pages image strings out of GalleryRepository, optionally limited to one bucketId, with the key
 * being the absolute start position in the full list. A ContentObserver on the external images URI
 * is registered when the source is built and unregistered by the invalidated callback, so it lives
 * exactly as long as this source stays valid. Loads run on Dispatchers.IO, shape the requested
 * window by load type, and return pages whose itemsBefore equals their start position; any thrown
 * error becomes LoadResult.Error. getRefreshKey turns the anchor position back into an absolute
 * position for the next refresh.
 */
package lib.page.core.gallery

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.provider.MediaStore
import androidx.paging.PagingSource
import androidx.paging.PagingState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.max
import kotlin.math.min

class ImagePagingSource(
    private val context: Context,
    handler: Handler?,
    private val repository: GalleryRepository,
    private val bucketId: Long?
) : PagingSource<Int, String>() {
    private val contentObserver: ContentObserver
    /**
     * Jumping is allowed because keys and itemsBefore are absolute positions, so Paging can
     * refresh far away instead of loading every page in between.
     */
    override val jumpingSupported: Boolean = true

    init {
        contentObserver = ContentObserverAdapter(handler, this)
        context.contentResolver.registerContentObserver(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver
        )
        registerInvalidatedCallback {
            context.contentResolver
                .unregisterContentObserver(contentObserver)
        }
    }

    public suspend override fun load(params: LoadParams<Int>): LoadResult<Int, String> =
        withContext<LoadResult<Int, String>>(Dispatchers.IO) {
            var loadSize = params.loadSize

            val key = params.key
            var requestedStartPosition = key ?: 0
            if (params is LoadParams.Refresh) {
                if (params.placeholdersEnabled) {
                    // With placeholders the size becomes a multiple of 8, at least 16, and the
                    // start is centred on the key then rounded down to a multiple of 8. Example:
                    // loadSize 30, key 100 gives loadSize 24 and start (100 - 12) / 8 * 8 = 88.
                    loadSize = 8 * max(loadSize / 8, 2)
                    requestedStartPosition = max(
                        0, (requestedStartPosition - loadSize / 2) / 8 * 8
                    )
                } else {
                    // Without placeholders the window is only centred: loadSize 30 and key 100
                    // give start 85.
                    requestedStartPosition = max(0, requestedStartPosition - loadSize / 2)
                }
            } else if (params is LoadParams.Prepend) {
                // A Prepend key is the first position of the loaded page, so the load ends just
                // before it and never goes below 0. Example: key 40, loadSize 60 gives loadSize 40
                // and start 0.
                loadSize = min(loadSize, requestedStartPosition)
                requestedStartPosition -= loadSize
            }
            runCatching {
                val loadImages = repository.loadImages(
                    context,
                    bucketId,
                    requestedStartPosition,
                    loadSize
                )

                // A source invalidated while the query ran returns Invalid so its stale rows are
                // dropped.
                if (invalid) return@withContext LoadResult.Invalid()


                // A page starting at 0 gets a null prevKey, which ends prepending; otherwise the
                // start position serves as the Prepend key.
                val nextPossiblePrevKey = if (requestedStartPosition == 0) null else requestedStartPosition
                val nextPossibleNextKey = loadImages.size + requestedStartPosition

                // An empty Refresh ends both directions, while an empty Append or Prepend ends
                // only the direction it loaded. The last argument is itemsBefore, which places the
                // page among placeholders.
                return@withContext if (params is LoadParams.Refresh) {
                    LoadResult.Page(
                        loadImages,
                        if (loadImages.isEmpty()) null else nextPossiblePrevKey,
                        if (loadImages.isNotEmpty()) nextPossibleNextKey else null,
                        requestedStartPosition
                    )
                } else {
                    LoadResult.Page(
                        loadImages,
                        if ((loadImages.isEmpty() && params is LoadParams.Prepend)) null else nextPossiblePrevKey,
                        if ((loadImages.isEmpty() && params is LoadParams.Append)) null else nextPossibleNextKey,
                        requestedStartPosition
                    )
                }
            }.getOrElse { throwable ->
                return@withContext LoadResult.Error(throwable)
            }
        }

    /**
     * The key is the anchor page's prevKey (its start position, or 0 when null) plus the anchor
     * item's index in that page. Example: page at 88 with the anchor item at index 5 gives 93,
     * which load then centres on.
     */
    override fun getRefreshKey(state: PagingState<Int, String>): Int {
        val anchorPosition = state.anchorPosition
        val closestPage = if (anchorPosition != null) {
            state.closestPageToPosition(anchorPosition)
        } else null
        val closestPageKey: Int = closestPage?.prevKey ?: 0

        val anchorPosition1 = state.anchorPosition
        val position = if (anchorPosition1 != null) {
            state.closestItemToPosition(anchorPosition1)
        } else null
        val indexOf = if (closestPage != null) {
            val data = closestPage.data
            if (data != null) {
                data.indexOf(position)
            } else {
                -1
            }
        } else {
            -1
        }
        var offset = indexOf
        // When the anchor item is not found, or appears first as an equal string earlier in the
        // page, the page start or that earlier index is used.
        if (offset < 0) {
            offset = 0
        }
        return closestPageKey + offset
    }
}
