package lib.page.core.gallery

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import java.io.Serializable

/** The pages of PagingGalleryActivity. */
class PagingViewModel : ViewModel() {

    /**
     * One photo: a remote URL or a content/file URI; isSelected marks a pick in the gallery picker,
     * hideClose hides the gallery's close button.
     */
    data class PagingItem(
        val uri: String,
        var isSelected: Boolean? = null,
        val hideClose: Boolean = false
    ) : Serializable

    companion object {
        /** The main screen's name for a [PagingItem]. */
        fun GalleryItem(url: String) = PagingItem(url)
    }

    private val items = MutableLiveData<List<PagingItem>>()
    val galleryItems: LiveData<List<PagingItem>> get() = items

    /** "back" and "click" requests to the activity. */
    val stateFlow = MutableSharedFlow<String>(extraBufferCapacity = 1)

    fun initItems(list: List<PagingItem>) {
        items.value = list
    }
}
