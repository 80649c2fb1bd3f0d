package net.melsara.category

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.page.core.AffirmationDao
import lib.page.core.AppConfig
import lib.page.core.CategoryItem
import lib.page.core.DataRepository
import lib.page.core.MyContentEntity
import lib.page.core.PrefsStore
import lib.page.core.QuoteGroup
import lib.page.core.UserDao
import lib.page.core.UserRepository
import net.melsara.room.model.Category

/**
 * The category screen: the shipped categories (affirmations, quotes by big category) and the
 * user's own lists, which of them are checked, and saving that choice (KEY_CUR_CATEGORYS, the
 * checked codes joined by commas) for the main screen's fetch.
 */
@HiltViewModel
class CategoryViewModel @Inject constructor(
    private val dataRepository: DataRepository,
    private val userRepository: UserRepository,
) : ViewModel() {

    sealed class CategoryUiState {
        object EmptyCategories : CategoryUiState()
        object MylistChecked : CategoryUiState()
        data class CategoriesUpdated(val categories: List<Category>) : CategoryUiState()
    }

    private val _categorys = MutableStateFlow<List<CategoryItem>>(emptyList())
    val categorys: StateFlow<List<CategoryItem>> = _categorys

    private val _bigCategorys = MutableStateFlow<List<QuoteGroup>?>(null)
    val bigCategorys: StateFlow<List<QuoteGroup>?> = _bigCategorys

    private val _uiState = MutableSharedFlow<CategoryUiState>(extraBufferCapacity = 4)
    val uiState: SharedFlow<CategoryUiState> = _uiState

    /** Own entries marked favourite (the "favourite my list" count). */
    var clickedMyList: List<MyContentEntity> = emptyList()

    init {
        getCategorys(true)
    }

    /** Loads the categories and marks the saved choice; showUpdated also reports new categories. */
    fun getCategorys(showUpdated: Boolean) {
        viewModelScope.launch {
            val shipped = withContext(Dispatchers.IO) {
                clickedMyList = userRepository.database.dao.getFavoriteMyContents()
                dataRepository.database.dao.getCategories()
            }
            val saved = savedCodes()
            val items = (shipped + myListCategories()).map {
                CategoryItem(it, saved?.contains(it.categoryCode) ?: !isMyList(it.categoryCode))
            }
            _bigCategorys.value = shipped.mapNotNull { it.bigCategoryCode }.distinct()
                .map { QuoteGroup(it.toIntOrNull() ?: 0, it) }
            _categorys.value = items
            if (showUpdated) {
                val updated = shipped.filter { AppConfig.mConstants.categoryCodes.contains(it.categoryCode) }
                if (updated.isNotEmpty()) _uiState.emit(CategoryUiState.CategoriesUpdated(updated))
            }
        }
    }

    /** Toggles one item; the last checked item stays checked (EmptyCategories). */
    fun clickItem(item: CategoryItem, isSearch: Boolean) {
        if (!item.isClickEnable) return
        val list = _categorys.value
        if (item.isChecked && list.count { it.isChecked } == 1) {
            _uiState.tryEmit(CategoryUiState.EmptyCategories)
            return
        }
        _categorys.value = list.map { if (it.category.categoryCode == item.category.categoryCode) it.copy(isChecked = !it.isChecked) else it }
    }

    fun onClickAllCategory(isChecked: Boolean) = setChecked(isChecked) { true }

    fun onClickAllAffirmation(isChecked: Boolean) =
        setChecked(isChecked) { it.bigCategory == null && !isMyList(it.categoryCode) }

    fun onClickAllQuote(isChecked: Boolean) = setChecked(isChecked) { it.bigCategory != null }

    fun onClickAllMyList(isChecked: Boolean) = setChecked(isChecked) { isMyList(it.categoryCode) }

    private fun setChecked(isChecked: Boolean, inGroup: (Category) -> Boolean) {
        val list = _categorys.value
        val next = list.map { if (inGroup(it.category)) it.copy(isChecked = isChecked) else it }
        if (next.none { it.isChecked }) {
            // Unchecking a whole group may not leave nothing to show.
            _uiState.tryEmit(if (list.filter { inGroup(it.category) }.all { isMyList(it.category.categoryCode) })
                CategoryUiState.MylistChecked else CategoryUiState.EmptyCategories)
            _categorys.value = list.toList()
            return
        }
        _categorys.value = next
    }

    /** Stores the checked codes; the main screen's fetch and the next getCategorys read them. */
    fun saveCategorys() {
        PrefsStore.putString(KEY_CUR_CATEGORYS,
            _categorys.value.filter { it.isChecked }.joinToString(",") { it.category.categoryCode.toString() })
        PrefsStore.putBoolean("main_refresh", true)
    }

    fun getTotalAffirmationCount(): Long = userRepository.database.dao.countFavorites(AffirmationDao.SUBJECT_AFFIRMATION)
    fun getTotalQuotesCount(): Long = userRepository.database.dao.countFavorites(AffirmationDao.SUBJECT_QUOTE)
    fun getTotalMyContentCount(): Long = count(CODE_CATEGORY_MY_CONTENT)
    fun getTotalMyQuoteCount(): Long = count(CODE_CATEGORY_MY_QUOTE)
    fun getTotalGoalCount(): Long = count(CODE_CATEGORY_MY_GOAL)
    fun getTotalTodoCount(): Long = count(CODE_CATEGORY_MY_TODO)
    fun getTotalIdeaCount(): Long = count(CODE_CATEGORY_MY_IDEA)
    fun getTotalThankCount(): Long = count(CODE_CATEGORY_MY_THANK)

    private fun count(code: Int) = userRepository.getCountByCategory(code).toLong()

    private fun myListCategories() = MY_LIST_CODES.mapIndexed { index, code ->
        Category(code, index + 1, "", 1, 1, 0, null)
    }

    companion object {
        const val KEY_CUR_CATEGORYS = "key_cur_categorys"

        const val CODE_CATEGORY_ELSE = 0
        const val CODE_CATEGORY_MY_CONTENT = UserDao.CATEGORY_MY_CONTENT
        const val CODE_CATEGORY_FAVORITE = 1002
        const val CODE_CATEGORY_MY_QUOTE = UserDao.CATEGORY_MY_QUOTE
        const val CODE_CATEGORY_MY_GOAL = 1004
        const val CODE_CATEGORY_MY_TODO = 1005
        const val CODE_CATEGORY_MY_IDEA = 1006
        const val CODE_CATEGORY_MY_THANK = 1007
        const val CODE_CATEGORY_FAVORITE_QUOTE = 1008
        const val CODE_CATEGORY_FAVORITE_MY_LIST = 1009

        private val MY_CATEGORY_CODES = listOf(
            CODE_CATEGORY_MY_CONTENT, CODE_CATEGORY_MY_QUOTE, CODE_CATEGORY_MY_GOAL,
            CODE_CATEGORY_MY_TODO, CODE_CATEGORY_MY_IDEA, CODE_CATEGORY_MY_THANK
        )
        private val MY_LIST_CODES = listOf(CODE_CATEGORY_FAVORITE, CODE_CATEGORY_FAVORITE_QUOTE, CODE_CATEGORY_FAVORITE_MY_LIST) + MY_CATEGORY_CODES

        /** The my-list section: favourites and the user's own entries. */
        fun isMyList(code: Int?) = code in MY_LIST_CODES

        /** The code the favourites list files a favourite under: 1008 for quotes, 1002 for the rest. */
        fun favoriteCategoryCode(subjectCode: Int?) =
            if (subjectCode == AffirmationDao.SUBJECT_QUOTE) CODE_CATEGORY_FAVORITE_QUOTE else CODE_CATEGORY_FAVORITE

        /** Entries the user wrote (own affirmations, quotes, goals, to-dos, ideas, thanks). */
        fun isMyCategory(code: Int?) = code in MY_CATEGORY_CODES

        val categoryCodes get() = this

        /** The saved choice; null until the first save (all shipped categories then count as checked). */
        fun savedCodes(): Set<Int>? = PrefsStore.getString(KEY_CUR_CATEGORYS, null)
            ?.split(",")?.mapNotNull { it.trim().toIntOrNull() }?.toSet()
    }
}

/** The names the category screen reads a Category by. */
val Category.code: Int get() = categoryCode
var Category.name: String?
    get() = categoryName
    set(value) { categoryName = value }
var Category.bigCategory: String?
    get() = bigCategoryCode
    set(value) { bigCategoryCode = value }
