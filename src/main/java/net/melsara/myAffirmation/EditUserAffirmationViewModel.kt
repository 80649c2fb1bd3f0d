/*
 * Collects up to five gallery images and a chosen category, then builds a new ContentRow or
 * updates a given one and writes it through the user repository's DAO. Both save paths read the
 * image list and clickCategory only when their coroutine runs, so images and category must be set
 * before saving. Each save and each image click is announced on a shared event flow. On creation
 * the view model reads the display locale and starts a background quote count that fills
 * haveQuote.
 */
package net.melsara.myAffirmation

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.viewModelScope
import lib.page.core.BaseApplication2
import lib.page.core.ContentRow
import lib.page.core.DataRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import lib.page.core.GalleryItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import lib.page.core.UserRepository
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import net.melsara.category.CategoryViewModel

/**
 * ViewModel for creating and editing the user's own content entries.
 */
@HiltViewModel
class EditUserAffirmationViewModel @Inject constructor(
    private val userRepository: UserRepository,
    val repository: DataRepository,
) : ViewModel() {
    /**
     * No replay and no buffer, so an event emitted while nothing collects is dropped rather than
     * delivered later.
     */
    private val _uiState: MutableSharedFlow<UiState> = MutableSharedFlow()
    val uiState: Flow<UiState> = _uiState.asSharedFlow()

    /**
     * Starts as the my-content code, so saving without calling changeCategory files the entry
     * under that category.
     */
    var clickCategory : Int = CategoryViewModel.CODE_CATEGORY_MY_CONTENT
    private val _galleryItemList : MutableStateFlow<List<GalleryItem>> = MutableStateFlow(emptyList())
    val galleryItemList : StateFlow<List<GalleryItem>> = _galleryItemList.asStateFlow()
    /**
     * Set once the edited entry's stored images are listed, so a screen recreated on this view
     * model does not list them again.
     */
    var storedImagesListed = false
    /**
     * Holds Locale.toString() of the first configured locale, for example "en_US".
     */
    var displayLocale: String = ""

    /**
     * Stays null until the count query finishes, so observers can tell "not known yet" from false.
     */
    private val _haveQuote : MutableStateFlow<Boolean?> = MutableStateFlow(null)
    val haveQuote : StateFlow<Boolean?> = _haveQuote

    init {
        try {
            // If this lookup throws, the exception is swallowed and displayLocale keeps its
            // initial value.
            val locale = BaseApplication2.getAppContext().resources.configuration.locales.get(0)
            displayLocale = locale.toString()
        }catch (e: java.lang.Exception){}

        checkHavingQuote()
    }

    fun checkHavingQuote(){
        viewModelScope.launch(Dispatchers.IO) {
            // only an explicit count of 0 means there are no quotes
            _haveQuote.emit(repository.database.dao.getQuoteCount()?.equals(0)?.not() ?: true)
        }
    }
    /**
     * ui state
     */
    sealed class UiState {
        class GalleryItemClicked(val data: GalleryItem) : UiState()
        class ContentSaved(val data: ContentRow) : UiState()
    }

    /**
     * click gallery item
     */
    fun clickGalleryItem(data: GalleryItem) {
        viewModelScope.launch(Dispatchers.IO) {
            EventLogger.sendEventLog("click_edit_mylist_image_focus")
            _uiState.emit(UiState.GalleryItemClicked(data))
        }
    }

    /**
     * insert gallery item
     */
    fun insertGalleryItem(data: List<String>) {
        viewModelScope.launch(Dispatchers.IO) {
            // update re-runs the lambda if another writer changed the list meanwhile, so the
            // copy-and-add cannot lose a concurrent removal. Example: with 3 images held and 4
            // URIs passed, the first two are added and the last two are dropped, leaving 5.
            _galleryItemList.update { current ->
                val list = current.toMutableList()
                data.forEach { uri -> // 이미지 최대 5개
                    if (list.size < 5) {
                        val item = GalleryItem(uri)
                        list.add(item)
                    }
                }
                list
            }
        }
    }

    /**
     * changeCategory
     */
    fun changeCategory(clickCategory : Int){
        EventLogger.sendEventLog("click_edit_mylist_chip_" + clickCategory)
        this.clickCategory = clickCategory
        CLog.d("JDOE", "changeCategory -> ${this.clickCategory} ")
    }

    /**
     * insertMyContent
     */
    fun insertMyContent(content: String, name: String) {
        viewModelScope.launch(Dispatchers.IO) {
            CLog.d("JDOE", "clickCategory -> ${clickCategory} ")
            // quoteData is set only for the my-quote category; for any other category the name
            // argument is ignored. Images map to img1..img5 in list order, and positions past the
            // list's end become null.
            val row = ContentRow(
                enterDate = System.currentTimeMillis(),
                category = clickCategory,
                explain = content,
                quoteData =  if (clickCategory == CategoryViewModel.CODE_CATEGORY_MY_QUOTE) name else null,
                img1 = _galleryItemList.value.getOrNull(0)?.dataString,
                img2 = _galleryItemList.value.getOrNull(1)?.dataString,
                img3 = _galleryItemList.value.getOrNull(2)?.dataString,
                img4 = _galleryItemList.value.getOrNull(3)?.dataString,
                img5 = _galleryItemList.value.getOrNull(4)?.dataString,
            )
            // The generated id is stored on the row before the event is emitted, so collectors
            // receive the row with its database id.
            row.databaseId = userRepository.database.dao.insertContent(row)
            _uiState.emit(UiState.ContentSaved(row))
        }
    }

    /**
     * modifyMyContent
     */
    fun modifyMyContent(data : ContentRow){
        viewModelScope.launch(Dispatchers.IO) {
            // Mutates the caller's row in place. Its images are replaced by the current list as a
            // whole, so an empty list clears all five image fields.
            data.apply {
                img1  = _galleryItemList.value.getOrNull(0)?.dataString
                img2  = _galleryItemList.value.getOrNull(1)?.dataString
                img3  = _galleryItemList.value.getOrNull(2)?.dataString
                img4  = _galleryItemList.value.getOrNull(3)?.dataString
                img5  = _galleryItemList.value.getOrNull(4)?.dataString
                // A clickCategory of 0 leaves the row's existing category unchanged.
                if(clickCategory != 0){
                    category = clickCategory
                }
            }

            userRepository.database.dao.updateContent(data)
            _uiState.emit(UiState.ContentSaved(data))
        }
    }

    /**
     * remove gallery item
     */
    fun removeGalleryItem(data: GalleryItem) {
        viewModelScope.launch(Dispatchers.IO) {
            EventLogger.sendEventLog("click_edit_mylist_image_remove")
            _galleryItemList.update { current ->
                val list = current.toMutableList()
                // Removes only the first element equal to data, as judged by GalleryItem's equals.
                list.remove(data)
                list
            }
        }
    }

    /**
     * getItemCountByType
     */
    suspend fun getItemCountByType(category_code : Int) : Int{
        return when(category_code) {
            CategoryViewModel.CODE_CATEGORY_MY_GOAL -> {
                userRepository.getCountByCategory(CategoryViewModel.CODE_CATEGORY_MY_GOAL)
            }
            CategoryViewModel.CODE_CATEGORY_MY_TODO -> {
                userRepository.getCountByCategory(CategoryViewModel.CODE_CATEGORY_MY_TODO)
            }
            CategoryViewModel.CODE_CATEGORY_MY_IDEA -> {
                userRepository.getCountByCategory(CategoryViewModel.CODE_CATEGORY_MY_IDEA)
            }
            CategoryViewModel.CODE_CATEGORY_MY_THANK -> {
                userRepository.getCountByCategory(CategoryViewModel.CODE_CATEGORY_MY_THANK)

            }
            CategoryViewModel.CODE_CATEGORY_MY_QUOTE -> {
                userRepository.database.dao.getMyQuoteCount()
            }
            CategoryViewModel.CODE_CATEGORY_MY_CONTENT -> {
                userRepository.database.dao.getMyContentCount()
            }
            else -> 0
        }
    }
}
