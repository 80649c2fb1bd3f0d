/*
 * Holds the state of an image picker: the album list, the selected images as URI strings, and the
 * current album id, each exposed as a read-only StateFlow. Click handlers toggle selection under
 * the maxCount limit and report outcomes as UiEvents on eventFlow. selectAll first saves the
 * current selection to the gallery database. It then pages through every image id in the bucket
 * held by mBucketId, storing each page before emitting SelectionCompleted. mBucketId must
 * therefore be set before selectAll is called; setAlbumId does not set it.
 */
package lib.page.core.gallery

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.page.core.AlbumItem
import lib.page.core.GalleryDao
import lib.page.core.GalleryEntity
import lib.page.core.SelectedGallery
import lib.page.core.util.CLog

/**
 * Selection is keyed by URI string, so two SelectedGallery entries with the same uri count as the
 * same image.
 */
class GalleryViewModel(val repository: GalleryRepository) : ViewModel() {

    private val _albums = MutableStateFlow<List<AlbumItem>>(emptyList())
    val albums: StateFlow<List<AlbumItem>> = _albums

    private val _selectedAlbums = MutableStateFlow<List<AlbumItem>>(emptyList())
    var selectedAlbums: StateFlow<List<AlbumItem>> = _selectedAlbums

    private val _selectedGalleries = MutableStateFlow<List<SelectedGallery>>(emptyList())
    val selectedGalleries: StateFlow<List<SelectedGallery>> = _selectedGalleries

    private val _albumId = MutableStateFlow<Long?>(null)
    val albumId = _albumId.asStateFlow()

    sealed class UiEvent {
        class ExpandItem(val data: String) : UiEvent()
        class SelectionCompleted : UiEvent()
        class CameraClick : UiEvent()
        class MaxCountReached : UiEvent()
        object AlbumsFetched : UiEvent()
        object Dismissed : UiEvent()
    }

    /**
     * A plain field, not a flow, so changes made through changeRequestedBefore are not pushed to
     * observers.
     */
    private var _hasRequestedBefore = false

    val hasRequestedBefore get() = _hasRequestedBefore

    /**
     * A rendezvous channel, so the single Unit sent from init waits until something collects
     * event.
     */
    private val _event =
        Channel<Unit>()
    val event = _event.receiveAsFlow()

    /**
     * Runs on a daemon background thread created in init and stopped in onCleared.
     */
    val handler: Handler

    var mBucketId: Long? = null

    /**
     * Delegates synchronously, so the query runs on the caller's thread.
     */
    fun fetchAlbumFirstPhoto(context: Context, albumId: Long): String {
        return repository.queryFirstPhoto(context, albumId)
    }

    init {
        val handlerThread =
            HandlerThread("contentObserver").apply { isDaemon = true }
                .also { it.start() }
        handler = Handler(handlerThread.looper)
        viewModelScope.launch(Dispatchers.Default) {
            _event.send(Unit)
        }
    }

    override fun onCleared() {
        // quitSafely still delivers messages that are already due but drops those scheduled later.
        handler.looper.quitSafely()
        super.onCleared()
    }

    /**
     * Merges one page of paging results into the selection. Items shown as selected are added.
     * Items shown as unselected are removed only if they were selected before. For example, with
     * {a, b} selected and a page where a is unselected and c is selected, the result is {b, c}.
     */
    fun updatePhotos(pagingItems: List<PagingViewModel.PagingItem>) {
        val currentPaths = _selectedGalleries.value.map { it.uri }.toSet()
        // isSelected is nullable, and null counts as not selected.
        val newPaths = pagingItems.mapNotNull { if (it.isSelected == true) it.uri else null }
        val toRemove = pagingItems.mapNotNull {
            if (it.isSelected != true && it.uri in currentPaths) it.uri else null
        }

        viewModelScope.launch {
            // A set is used so that a URI already selected and selected again on the page appears
            // only once.
            val updated = _selectedGalleries.value
                .filterNot { it.uri in toRemove }
                .map { it.uri }
                .toMutableSet()
                .apply { addAll(newPaths) }
                .map { SelectedGallery(uri = it) }
            _selectedGalleries.emit(updated)
        }
    }


    fun fetchAlbums(context: Context) {
        // The empty exception handler swallows failures, so a failed query emits neither albums
        // nor AlbumsFetched.
        viewModelScope.launch(Dispatchers.Default + CoroutineExceptionHandler { _, _ -> }) {
            val items = repository.queryAlbums(context)
            _albums.emit(items)
            eventFlow.emit(UiEvent.AlbumsFetched)
        }
    }


    /**
     * No replay, so events emitted while nothing is collecting are lost.
     */
    val eventFlow = MutableSharedFlow<UiEvent>()

    fun changeRequestedBefore(flag: Boolean) {
        _hasRequestedBefore = flag
    }

    /**
     * Does not check for duplicates; onClickItem avoids them by removing an already selected URI
     * instead of adding it.
     */
    fun addItem(item: SelectedGallery) {
        val currentItems = _selectedGalleries.value.toMutableList()
        currentItems.add(item)

        viewModelScope.launch {
            _selectedGalleries.emit(currentItems)
        }
    }

    /**
     * Toggles one URI. With maxCount 3 and three images selected, clicking a new URI emits
     * MaxCountReached and changes nothing. Clicking one of the three removes it.
     */
    fun onClickItem(uri: String) {

        viewModelScope.launch {

            // The limit applies only when the size equals maxCount exactly, and never while
            // maxCount is 1000.
            if (maxCount != 1000 && _selectedGalleries.value.size == maxCount &&
                _selectedGalleries.value.none { it.uri == uri }
            ) {
                eventFlow.emit(UiEvent.MaxCountReached())
                return@launch
            }

            for (it in _selectedGalleries.value) {
                if (it.uri == uri) {
                    removeItem(it)
                    return@launch
                }
            }

            addItem(SelectedGallery(uri = uri))
        }
    }

    var maxCount =
        1000 // 1000 disables the selection limit in onClickItem

    /**
     * Removes every entry equal to the item, not just the first one.
     */
    fun removeItem(item: SelectedGallery) {
        val currentItems = _selectedGalleries.value.toMutableList()
        currentItems.removeAll { it == item }

        viewModelScope.launch {
            _selectedGalleries.emit(currentItems)
        }
    }


    fun clickExpand(item: SelectedGallery) {
        viewModelScope.launch {
            eventFlow.emit(
                UiEvent.ExpandItem(item.uri)
            )
        }
    }

    fun clickExpand(item: String) {
        viewModelScope.launch {
            eventFlow.emit(
                UiEvent.ExpandItem(item)
            )
        }
    }


    fun onClickItem(item: AlbumItem) {

    }

    fun onClickCamera() {
        viewModelScope.launch {
            eventFlow.emit(
                UiEvent.CameraClick()
            )
        }
    }

    @RequiresApi(33)
    fun scheduleReturnToApp(context: Context) {
        viewModelScope.launch(
            context = Dispatchers.IO + CoroutineExceptionHandler { _, _ -> },
        ) {
        }
    }

    /**
     * Emits SelectionCompleted on the main dispatcher once all pages are stored.
     */
    fun selectAll(context: Context) {
        viewModelScope.launch(
            context = Dispatchers.IO,
        ) {
            // Runs first, so the existing selection reaches the database before the bucket's pages
            // are stored.
            updateSelectList()
            val bId = mBucketId
            if (bId != null) {
                CLog.e("JDI_LOG", "Start Insert All")
                var min = 0
                var hasMorePage = true
                // Pages 1000 ids at a time. A bucket of 2500 images is read at offsets 0, 1000 and
                // 2000, and stops after the final 500. With exactly 2000 images, a third query
                // returns nothing and inserts an empty list.
                while (hasMorePage) {
                    val cursor: Cursor?
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        val queryExtra = Bundle().apply {
                            putInt(ContentResolver.QUERY_ARG_OFFSET, min)
                            putInt(ContentResolver.QUERY_ARG_LIMIT, 1000)
                            putStringArray(
                                ContentResolver.QUERY_ARG_SORT_COLUMNS,
                                arrayOf(MediaStore.Images.Media.DATE_MODIFIED)
                            )
                            putInt(
                                ContentResolver.QUERY_ARG_SORT_DIRECTION,
                                ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
                            )
                            putString(
                                ContentResolver.QUERY_ARG_SQL_SELECTION,
                                "${MediaStore.Images.ImageColumns.BUCKET_ID}=${bId}"
                            )
                        }

                        cursor = context.contentResolver.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            arrayOf(MediaStore.Images.Media._ID),
                            queryExtra,
                            null
                        )
                    } else {
                        // Before Android 11 the page is limited through the sort order
                        val sortOrder =
                            "${MediaStore.Images.ImageColumns.DATE_ADDED} DESC LIMIT 1000 OFFSET $min"
                        cursor = context.contentResolver.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            arrayOf(MediaStore.Images.Media._ID),
                            "${MediaStore.Images.ImageColumns.BUCKET_ID}=${bId}",
                            null,
                            sortOrder
                        )
                    }

                    val mList = mutableListOf<String>()

                    cursor?.use {
                        while (it.moveToNext()) {
                            // Only _ID is projected, so this inner loop adds one URI per row.
                            for (columnName in it.columnNames) {
                                val idColumn = it.getColumnIndex(columnName)
                                val id = it.getLong(idColumn)

                                val uri = ContentUris.withAppendedId(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id
                                ).toString()

                                mList.add(uri)
                            }
                        }
                        it.close()
                    }

                    val dao: GalleryDao = GalleryDatabase.instance().galleryDao()

                    // Each page is inserted before the next query, so a failure partway leaves the
                    // earlier pages stored.
                    dao.insertAll(mList.map {
                        GalleryEntity(
                            uri = it
                        )
                    })

                    min += 1000

                    // A null cursor leaves mList empty, which also ends the loop.
                    if (mList.size < 1000) {
                        hasMorePage = false
                    }

                    CLog.e("JDI_LOG", "Insert Loop : ${mList.size}")

                }
            }
            // Emitted even when mBucketId is null, after only updateSelectList has run.
            withContext(Dispatchers.Main) {
                eventFlow.emit(UiEvent.SelectionCompleted())
            }
        }
    }


    /**
     * Updates only the observable albumId; mBucketId, which selectAll reads, is left unchanged.
     */
    fun setAlbumId(bucketId: Long?) {
        _albumId.value = bucketId
    }

    /**
     * Inserts each selected URI as its own GalleryEntity, one call per item, on the IO dispatcher.
     */
    suspend fun updateSelectList() {
        withContext(
            context = Dispatchers.IO
        ) {
            val dao: GalleryDao = GalleryDatabase.instance().galleryDao()
            val selected = _selectedGalleries.value.map { GalleryEntity(uri = it.uri) }
            selected.forEach {
                dao.insert(it)
            }
        }
    }
}
