/*
 * Holds the search screen's state: tabs built from two given titles, search history, recommended
 * words and the current query's results. A search loads every match from the content database and
 * the user's own rows once, on the IO dispatcher. It counts the matches per tab, keeps the chosen
 * tab's matches in testList for the popup, and emits a (query, tab type) request. pagingData turns
 * that request into a new Pager whose SearchPagingSource queries the DAOs again page by page.
 * Content rows keep their positive ids and own rows get negated database ids, and
 * editFavoriteOrDismiss uses that sign to pick where a change is saved. setAllWord and
 * setMyListWord must run before initData, which reads the titles.
 */
package net.melsara.ui.search

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.cachedIn
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.page.core.DataRepository
import lib.page.core.Favorite
import lib.page.core.InsertSearchQueryAction
import lib.page.core.SearchContent
import lib.page.core.SearchHistory
import lib.page.core.SearchResultItem
import lib.page.core.SearchUserData
import lib.page.core.Subject
import lib.page.core.SubjectCount
import lib.page.core.UserDao
import lib.page.core.UserRepository
import lib.page.core.ownCategoryNameRes
import net.melsara.R
import net.melsara.category.CategoryViewModel

/**
 * State of the search screen, shared by SearchFragment, its history and result fragments and the
 * content popup (activity scope). Tabs (subjects) by type: 0 everything, 1 affirmations, 2 quotes,
 * 3 the user's own list. A query searches the content database and the user's own rows.
 */
@HiltViewModel
class SearchViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val userRepository: UserRepository,
    private val dataRepository: DataRepository,
) : ViewModel() {

    /**
     * Set only by initData and empty until then, so a search before it produces no counts and
     * clearViewModel selects no tab.
     */
    var subjects: List<Subject> = emptyList()
        private set
    /**
     * Titles of tabs 0 and 3. They are read only in initData, so changing them later does not
     * rename tabs already built.
     */
    private var allWord = ""
    private var myListWord = ""

    /**
     * Null until initData selects the first tab; setSearchResults searches in whatever tab is held
     * here.
     */
    private val _selectedSubject = MutableStateFlow<Subject?>(null)
    val selectedSubject: StateFlow<Subject?> = _selectedSubject

    /** The query of the results on screen ("" when none). */
    var globalText = ""
        /**
         * Set by setSearchResults and cleared by emptySearchQueryResult; setSearchResultsBySubject
         * alone, as used for a tab switch, leaves it unchanged.
         */
        private set

    /** Position of the popup in testList. */
    var curPosition = 0

    /**
     * tryEmit never suspends, and extraBufferCapacity 1 lets one query wait for a slow collector;
     * with no collector at all the query is not kept.
     */
    private val _searchQueryFlow = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val searchQueryFlow: SharedFlow<String> = _searchQueryFlow

    /** The shown tab's query and tab type (null: no results); each search sets one, so an equal query loads again. */
    private val searchRequest = MutableSharedFlow<Pair<String, Int>?>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /** The shown tab's results, paged from the DAOs, so the list gets load states. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val pagingData: Flow<PagingData<SearchResultItem>> = searchRequest.flatMapLatest { request ->
        if (request == null) flowOf(PagingData.empty())
        else Pager(PagingConfig(PAGE_SIZE)) { SearchPagingSource(request.first, request.second) }.flow
    }.cachedIn(viewModelScope)

    /**
     * One entry per tab in the order of subjects, or empty while no search is shown.
     */
    private val _subjectWithCounts = MutableStateFlow<List<SubjectCount>>(emptyList())
    val subjectWithCounts: StateFlow<List<SubjectCount>> = _subjectWithCounts

    /** Results of the selected tab. */
    private val _totalCount = MutableStateFlow<Int?>(null)
    /**
     * Null means no search is shown, which differs from a search that found 0.
     */
    val totalCount: StateFlow<Int?> = _totalCount

    /** The selected tab's results as the popup pages through them. */
    private val _testList = MutableStateFlow<List<SearchContent>>(emptyList())
    val testList: StateFlow<List<SearchContent>> = _testList

    private val _loadingAfterSearch = MutableStateFlow(false)
    val loadingAfterSearch: StateFlow<Boolean> = _loadingAfterSearch

    private val _historyWords = MutableStateFlow<List<SearchHistory>>(emptyList())
    val historyWords: StateFlow<List<SearchHistory>> = _historyWords

    private val _recommendWords = MutableStateFlow<List<String>>(emptyList())
    val recommendWords: StateFlow<List<String>> = _recommendWords

    /**
     * Only takes effect at the next initData.
     */
    fun setAllWord(word: String) {
        allWord = word
    }

    fun setMyListWord(word: String) {
        myListWord = word
    }

    fun setWords(words: List<String>) {
        _recommendWords.value = words
    }

    /** Builds the tabs (after setAllWord/setMyListWord), selects the first and loads the history. */
    fun initData() {
        // Tab ids equal their types, so each SubjectCount carries the same number as id and type.
        subjects = listOf(
            tab(0, allWord),
            tab(1, context.getString(R.string.search_subject_affirmation)),
            tab(2, context.getString(R.string.search_subject_quote)),
            tab(3, myListWord),
        )
        // subjects[0] is the everything tab (type 0).
        _selectedSubject.value = subjects[0]
        setHistoryWords()
    }

    private fun tab(type: Int, title: String) =
        Subject(type, type, title, null, null, null, null, null, null, null, null)

    fun setSelectedSubject(subject: Subject) {
        _selectedSubject.value = subject
    }

    fun emitSearchQuery(query: String) {
        _searchQueryFlow.tryEmit(query)
    }

    fun emitLoadingAfterSearch(loading: Boolean) {
        _loadingAfterSearch.value = loading
    }

    suspend fun insertSearchQuery(query: String) = withContext(Dispatchers.IO) {
        InsertSearchQueryAction(userRepository, query).invoke(this)
    }

    fun setHistoryWords() {
        viewModelScope.launch { loadHistoryWords() }
    }

    /**
     * Reads at most HISTORY_LIMIT (20) entries and replaces the whole list.
     */
    private suspend fun loadHistoryWords() {
        _historyWords.value = withContext(Dispatchers.IO) {
            userRepository.database.dao.getSearchHistories(HISTORY_LIMIT)
        }
    }

    /**
     * The delete finishes before the reload in the same coroutine, so historyWords reflects the
     * database after the change.
     */
    suspend fun deleteSearchWord(history: SearchHistory) {
        withContext(Dispatchers.IO) { userRepository.database.dao.deleteSearchWord(history.word) }
        loadHistoryWords()
    }

    suspend fun deleteSearchHistories() {
        withContext(Dispatchers.IO) { userRepository.database.dao.deleteSearchHistories() }
        loadHistoryWords()
    }

    suspend fun setSearchResults(query: String) {
        globalText = query
        setSearchResultsBySubject(query, _selectedSubject.value)
    }

    /** Searches both databases; counts every tab, shows the given tab's results. */
    suspend fun setSearchResultsBySubject(query: String, subject: Subject?) {
        // search passes tab 0 and limit -1, so every match of both databases is held in memory for
        // the counts and the popup, separately from the paged queries.
        val found = withContext(Dispatchers.IO) { search(query) }
        // Example: matches of kinds [1, 1, 2, 3] give counts 4 for tab 0, 2 for tab 1, 1 for tab 2
        // and 1 for tab 3.
        val counts = subjects.map { tab -> SubjectCount(tab.id, tab.type, found.count { inTab(it.first, tab) }) }
        // A null subject keeps every match.
        val shown = found.filter { inTab(it.first, subject) }
        // Counts first: SearchFragment reads them when the paging data arrives.
        _subjectWithCounts.value = counts
        // Same order as found: content rows first, then own rows, so curPosition indexes this
        // list.
        _testList.value = shown.map { it.second }
        _totalCount.value = shown.size
        // searchRequest replays its last value and drops the oldest one when full, so this emit
        // does not suspend; pagingData's flatMapLatest drops the previous Pager. A null subject
        // pages tab 0.
        searchRequest.emit(query to (subject?.type ?: 0))
    }

    /**
     * Content rows use their subjectCode as kind (0 when missing, which only tab 0 accepts); own
     * rows use kind 1, 2 or 3.
     */
    private fun inTab(item: SearchResultItem, tab: Subject?): Boolean =
        tab == null || tab.type == 0 || tab.type == item.kind

    private fun search(query: String) = searchContents(query, 0, -1, 0) + searchOwn(query, 0, -1, 0)

    /** One page of a tab's content rows (limit -1: all). */
    private fun searchContents(query: String, tab: Int, limit: Int, offset: Int): List<Pair<SearchResultItem, SearchContent>> {
        // getProperty runs once per row to read its favourite and visibility, so the cost grows
        // with the number of matches.
        val userDao = userRepository.database.dao
        return dataRepository.database.getDao().searchContent(query, tab, limit, offset).map { row ->
            val subject = row.subjectCode ?: 0
            // With no property row, the item counts as not favourite and shown.
            val property = userDao.getProperty(row.id)
            Pair(
                SearchResultItem(row.id.toLong(), subject, subject, row.categoryName, row.content, row.subContent, row.image),
                SearchContent(
                    row.id.toLong(), row.content, row.categoryName, row.subContent, row.category, row.image,
                    SearchUserData(subject, property?.favorite ?: false, property?.isVisible ?: true)
                )
            )
        }
    }

    /** One page of a tab's own rows (limit -1: all). */
    private fun searchOwn(query: String, tab: Int, limit: Int, offset: Int): List<Pair<SearchResultItem, SearchContent>> =
        userRepository.database.dao.searchMyContent(query, tab, limit, offset).map { row ->
            val kind = when (row.category) {
                // Own rows of CATEGORY_MY_CONTENT count under tab 1 and CATEGORY_MY_QUOTE under
                // tab 2; every other category goes to tab 3.
                UserDao.CATEGORY_MY_CONTENT -> 1
                UserDao.CATEGORY_MY_QUOTE -> 2
                else -> 3
            }
            // The title shown for an own row comes from its category's string resource, not from
            // the row.
            val title = context.getString(ownCategoryNameRes(row.category))
            // The id is negated: databaseId 7 becomes -7, which editFavoriteOrDismiss turns back
            // into 7. isDismiss is inverted into the shown flag.
            Pair(
                SearchResultItem(-row.databaseId, row.category, kind, title, row.explain, row.quoteData, row.img1),
                SearchContent(
                    -row.databaseId, row.explain, title, row.quoteData, row.category, row.img1,
                    SearchUserData(kind, row.isFavorite ?: false, !(row.isDismiss ?: false))
                )
            )
        }

    /** Pages a tab's results from the DAOs, content rows first, then own rows; the key holds both offsets. */
    private inner class SearchPagingSource(private val query: String, private val tab: Int) : PagingSource<Pair<Int, Int>, SearchResultItem>() {
        /**
         * With no refresh key, an invalidated source reloads from offsets (0, 0).
         */
        override fun getRefreshKey(state: PagingState<Pair<Int, Int>, SearchResultItem>): Pair<Int, Int>? = null

        override suspend fun load(params: LoadParams<Pair<Int, Int>>): LoadResult<Pair<Int, Int>, SearchResultItem> = withContext(Dispatchers.IO) {
            // The first load has no key and starts both sources at offset 0.
            val (contentOffset, ownOffset) = params.key ?: (0 to 0)
            val contents = searchContents(query, tab, params.loadSize, contentOffset)
            // Own rows are asked for only when the content rows run short. Example: loadSize 20
            // with 12 content rows asks searchOwn for 8 rows from ownOffset.
            val own = if (contents.size < params.loadSize) searchOwn(query, tab, params.loadSize - contents.size, ownOffset) else emptyList()
            val page = (contents + own).map { it.first }
            // There is no previous key, so paging runs forward only, and a short page ends it.
            // Example: key (0, 0) giving 12 content rows and 8 own rows yields next key (12, 8).
            // The next load gets no content rows at offset 12 and continues the own rows from 8.
            LoadResult.Page(page, null, if (page.size < params.loadSize) null else contentOffset + contents.size to ownOffset + own.size)
        }
    }

    /** Shows no results (the cleared query). */
    fun emptySearchQueryResult() {
        // emptySearchQueryResult resets every result holder, and the null request makes pagingData
        // emit PagingData.empty().
        globalText = ""
        _subjectWithCounts.value = emptyList()
        _testList.value = emptyList()
        _totalCount.value = null
        // tryEmit cannot fail here because a full buffer drops the oldest request.
        searchRequest.tryEmit(null)
    }

    /** Saves the popup's favourite/shown change: own rows in MyContent, content in PROPERTY. */
    fun editFavoriteOrDismiss(model: SearchContent) {
        // Without userData nothing is saved.
        val data = model.userData ?: return
        // The save runs in the background and does not update testList or the paged items.
        viewModelScope.launch(Dispatchers.IO) {
            val userDao = userRepository.database.dao
            // A negative id marks an own row; see searchOwn.
            if (model.id < 0) {
                // If the row no longer exists, nothing is written.
                userDao.findById((-model.id).toInt())?.let { row ->
                    row.isFavorite = data.isFavorite
                    // A null isShown stores a null isDismiss.
                    row.isDismiss = data.isShown?.not()
                    userDao.updateContent(row)
                }
            } else {
                // The existing property's index is kept and the timestamp is set to now.
                val id = model.id.toInt()
                val old = userDao.getProperty(id)
                userDao.saveProperty(
                    Favorite(id, data.isFavorite, data.isShown, old?.index, System.currentTimeMillis(), data.contentType,
                        CategoryViewModel.favoriteCategoryCode(data.contentType))
                )
            }
        }
    }

    /** The search view is gone: drops its results, keeps tabs and words. */
    fun clearViewModel() {
        // clearViewModel resets the results, popup position and loading flag, then goes back to
        // the first tab.
        emptySearchQueryResult()
        curPosition = 0
        _loadingAfterSearch.value = false
        // Does nothing if initData has not built the tabs.
        subjects.firstOrNull()?.let { _selectedSubject.value = it }
    }

    companion object {
        /**
         * Maximum number of history entries loaded.
         */
        const val HISTORY_LIMIT = 20
        /**
         * Page size of the results Pager.
         */
        const val PAGE_SIZE = 20
    }
}
