package net.melsara.setting.background

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import lib.page.core.GalleryEntity
import lib.page.core.gallery.GalleryRepository

/** The saved background photos of EditBGActivity, loaded a page at a time, newest first. */
class EditBGViewModel(private val repository: GalleryRepository) : ViewModel() {

    sealed class State {
        /** A tapped photo, to be shown full screen. */
        data class OpenDetail(val item: GalleryEntity) : State()
    }

    private val _selectedItems = MutableStateFlow<List<GalleryEntity>>(emptyList())
    val selectedItems: StateFlow<List<GalleryEntity>> = _selectedItems

    private val _stateFlow = MutableSharedFlow<State>(extraBufferCapacity = 1)
    val stateFlow: SharedFlow<State> = _stateFlow

    private var loading: Job? = null
    private var hasMore = true

    init {
        loadMore()
    }

    /** Appends the next page; does nothing while a page loads or after the last one. */
    fun loadMore() {
        if (loading?.isActive == true || !hasMore) return
        loading = viewModelScope.launch(Dispatchers.IO) {
            val page = repository.getSavedImages(_selectedItems.value.size, PAGE_SIZE)
            hasMore = page.size == PAGE_SIZE
            _selectedItems.value = _selectedItems.value + page
        }
    }

    /** Reloads from the first page, after photos were added. */
    fun clearAndLoad() {
        viewModelScope.launch {
            loading?.cancelAndJoin()
            _selectedItems.value = emptyList()
            hasMore = true
            loadMore()
        }
    }

    fun removeAll() {
        viewModelScope.launch(Dispatchers.IO) {
            loading?.cancelAndJoin()
            repository.removeAll()
            hasMore = false
            _selectedItems.value = emptyList()
        }
    }

    /** A photo of the grid was tapped. */
    fun onClickItem(item: GalleryEntity) {
        _stateFlow.tryEmit(State.OpenDetail(item))
    }

    companion object {
        const val PAGE_SIZE = 60
    }
}
