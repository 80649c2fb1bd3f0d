package net.melsara.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import lib.page.core.AppPrefs
import lib.page.core.Bookmark
import lib.page.core.DataRepository
import lib.page.core.Favorite
import lib.page.core.PrefsStore
import lib.page.core.UserDao
import lib.page.core.UserRepository
import lib.page.core.am3
import lib.page.core.util.EventLogger
import net.melsara.R
import net.melsara.category.CategoryViewModel
import net.melsara.data.AffirmationItem
import net.melsara.data.ScreenItem
import net.melsara.room.model.Content
import net.melsara.room.model.LocalContent
import net.melsara.room.userModel.History

/**
 * The main screen's items: shipped content and own entries of the chosen categories (CategoryViewModel.savedCodes,
 * all shipped categories until the first save) without dismissed items, each category starting at
 * its bookmark, in category order or shuffled (AppPrefs.orderItem "normal" / "ranom"). contents
 * holds the pages loaded so far; favourite, dismiss, bookmark and history go to the user database.
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    private val dataRepository: DataRepository,
    private val userRepository: UserRepository,
) : ViewModel() {

    /** What the screen receives from the view model; UiEvent is the one kind it handles. */
    sealed interface Event

    sealed class UiEvent : Event {
        object Loading : UiEvent()
        object ShowClock : UiEvent()
        data class CopyShareText(val item: ScreenItem) : UiEvent()
        object ToggleFavorite : UiEvent()
        object ClearList : UiEvent()
        object ZoomImage : UiEvent()
    }

    /** The favourite/dismiss row of the current item; animate asks for the bookmark animation. */
    data class BookmarkState(val bookmark: am3?, val animate: Boolean = false)

    private val _contents = MutableStateFlow<List<ScreenItem>>(emptyList())
    val contents: StateFlow<List<ScreenItem>> = _contents.asStateFlow()

    private val _loaded = MutableStateFlow(false)
    /** True once a fetch has finished: an empty contents list is then a result, not the start. */
    val loaded: StateFlow<Boolean> = _loaded.asStateFlow()

    private val events = Channel<UiEvent>(Channel.BUFFERED)
    val uiState: Flow<UiEvent> = events.receiveAsFlow()

    private val _propertyTarget = MutableStateFlow(AffirmationItem())
    val propertyTarget: StateFlow<AffirmationItem> = _propertyTarget.asStateFlow()

    var themeName: String? = null
        private set
    var randomImageUrl: String? = null
        private set

    /** Every item of the last fetch in screen order; contents is always a prefix of it. */
    private var ordered: List<ScreenItem> = emptyList()
    private val fetchLock = Mutex()

    private val contentDao get() = dataRepository.database.dao
    private val userDao get() = userRepository.database.dao

    init {
        fetchContent(isClear = false, isLoading = true)
    }

    /** isLoadMore appends the next page; otherwise the list is built again (after ClearList/Loading when asked). */
    fun fetchContent(isClear: Boolean = false, isLoading: Boolean = false, isLoadMore: Boolean = false): Job =
        viewModelScope.launch(Dispatchers.IO) {
            fetchLock.withLock {
                if (isLoadMore) {
                    _contents.value = ordered.take(_contents.value.size + PAGE_SIZE)
                    return@withLock
                }
                if (isClear) events.send(UiEvent.ClearList)
                if (isLoading) events.send(UiEvent.Loading)
                ordered = loadItems()
                _contents.value = ordered.take(PAGE_SIZE)
                _loaded.value = true
            }
        }

    private fun loadItems(): List<ScreenItem> {
        val selected = CategoryViewModel.savedCodes()
        val dismissed = userDao.getDismissedIds().toSet()
        val items = contentDao.getCategories().filter { selected?.contains(it.categoryCode) ?: true }.map { category ->
            val indexes = contentDao.getItemIndexes(category.categoryCode).filter { it.item_id != null && it.item_id !in dismissed }
            val contents = contentDao.getContents(indexes.map { it.item_id!! }).associateBy { it.contentId }
            val list = indexes.mapNotNull { index ->
                contents[index.item_id]?.let { content ->
                    ScreenItem(
                        screenCategoryCode = category.categoryCode,
                        category = category,
                        contentData = LocalContent(category.subjectCode, category.categoryCode, index.content_index, content)
                    )
                }
            }
            category.categoryCode to list
        }.plus(ownItems(selected.orEmpty(), dismissed)).flatMap { (categoryCode, list) ->
            // The bookmarked item comes first; the ones before it follow at the end.
            val mark = userDao.getBookmark(categoryCode)?.item_index ?: 0
            val start = list.indexOfFirst { (it.contentData.contentIndex ?: 0) >= mark }.coerceAtLeast(0)
            list.drop(start) + list.take(start)
        }
        return if (AppPrefs.orderItem == ORDER_NORMAL) items
        else items.shuffled().mapIndexed { i, item -> item.copy(randomIndex = i) }
    }

    /** The user's own entries of each chosen own category (1001, 1003-1007), oldest first; their ids are negative, as in search. */
    private fun ownItems(selected: Set<Int>, dismissed: Set<Int>): List<Pair<Int, List<ScreenItem>>> {
        val rows = userDao.getMyContents().reversed().filter { it.isDismiss != true && -it.databaseId.toInt() !in dismissed }
        return selected.filter { CategoryViewModel.isMyCategory(it) }.map { code ->
            code to rows.filter { it.category == code }.mapIndexed { i, row ->
                val content = Content(-row.databaseId.toInt(), row.explain, row.quoteData, row.img1, row.img2, row.img3, row.img4, row.img5, 1, i)
                ScreenItem(screenCategoryCode = code, contentData = LocalContent(if (code == UserDao.CATEGORY_MY_QUOTE) 2 else 1, code, i, content))
            }
        }
    }

    private fun ScreenItem.itemId() = contentData.content.contentId

    private fun propertyOf(item: ScreenItem): Favorite = userDao.getProperty(item.itemId())
        ?: Favorite(item.itemId(), false, true, item.contentData.contentIndex, null, item.contentData.subjectCode ?: 0,
            CategoryViewModel.favoriteCategoryCode(item.contentData.subjectCode))

    private val _bookmarkState = MutableStateFlow(BookmarkState(null))
    /** The current item's row for the favourite and dismiss buttons; animate when the user has just changed it. */
    val bookmarkState: StateFlow<BookmarkState> = _bookmarkState.asStateFlow()

    private fun publish(item: ScreenItem, property: Favorite?, animate: Boolean = false) {
        _propertyTarget.value = AffirmationItem(content = item.contentData.content, property = property)
        _bookmarkState.value = BookmarkState(property, animate)
    }

    /** Loads the item's favourite state into propertyTarget. */
    fun checkFavorite(item: ScreenItem): Job = viewModelScope.launch(Dispatchers.IO) {
        publish(item, userDao.getProperty(item.itemId()))
    }

    fun saveFavorite(favorite: Boolean, item: ScreenItem): Job = viewModelScope.launch(Dispatchers.IO) {
        val property = propertyOf(item).copy(favorite = favorite, date = System.currentTimeMillis())
        userDao.saveProperty(property)
        publish(item, property, animate = true)
    }

    /** Hides the item from now on and drops it from the loaded list. */
    fun dismissCurrent(item: ScreenItem): Job = viewModelScope.launch(Dispatchers.IO) {
        userDao.saveProperty(propertyOf(item).copy(isVisible = false, date = System.currentTimeMillis()))
        fetchLock.withLock {
            ordered = ordered.filterNot { it.itemId() == item.itemId() }
            _contents.value = _contents.value.filterNot { it.itemId() == item.itemId() }
        }
    }

    /** The category's next fetch starts at this item. */
    fun saveBookmark(item: ScreenItem, position: Int): Job = writeBookmark(item, item.contentData.contentIndex ?: 0, position)

    /** The category's next fetch starts after this item (the lock screen was slid past it). */
    fun saveNextBookMark(item: ScreenItem): Job = writeBookmark(item, (item.contentData.contentIndex ?: 0) + 1, item.randomIndex + 1)

    private fun writeBookmark(item: ScreenItem, index: Int, randomIndex: Int): Job = viewModelScope.launch(Dispatchers.IO) {
        val categoryCode = item.contentData.categoryCode ?: return@launch
        userDao.saveBookmark(Bookmark(categoryCode, index, randomIndex))
    }

    /** One History row per item seen (the learned counts read them). */
    fun saveHistory(item: ScreenItem): Job = viewModelScope.launch(Dispatchers.IO) {
        userDao.insertHistory(History(0, item.itemId(), item.contentData.categoryCode ?: 0, System.currentTimeMillis()))
    }

    /** Counts one more item for the "+N" learned label (KEY_LEAREND_UNTILL, cleared when the screen closes). */
    fun saveStudyCount() {
        PrefsStore.putInt(KEY_LEARNED, PrefsStore.getInt(0, KEY_LEARNED) + 1)
    }

    /** The drawable of a wallpaper theme (each has `<name>` and `<name>_slide_thumb`), null when there is none. */
    fun getThemeImageResourceName(name: String): String? = name.takeIf { it in themeNames() }

    fun getRandomTheme(onTheme: (String) -> Unit) {
        themeNames().randomOrNull()?.let(onTheme)
    }

    fun setThemeName(name: String) {
        themeName = name
    }

    fun setRandomImageUrl(url: String?) {
        randomImageUrl = url
    }

    private fun themeNames() = R.drawable::class.java.fields.map { it.name }
        .filter { it.endsWith(THUMB_SUFFIX) }.map { it.removeSuffix(THUMB_SUFFIX) }

    /** The screen was opened as the lock screen: it shows the clock and date. */
    fun onLockScreenStart() {
        events.trySend(UiEvent.ShowClock)
    }

    /** A tap on an item toggles its favourite. */
    fun onScreenItemClick(item: ScreenItem) {
        events.trySend(UiEvent.ToggleFavorite)
    }

    /** A long press copies the item's share text. */
    fun onScreenItemLongClick(item: ScreenItem) {
        events.trySend(UiEvent.CopyShareText(item))
    }

    fun onViewCommentaryClick(item: ScreenItem?, itemType: Enum<*>) {
        if (item != null) EventLogger.sendEventLog("click_view_commentary_${itemType.name.lowercase()}")
    }

    companion object {
        const val PAGE_SIZE = 20
        const val ORDER_NORMAL = "normal"
        private const val KEY_LEARNED = "KEY_LEAREND_UNTILL"
        private const val THUMB_SUFFIX = "_slide_thumb"
    }
}
