/*
 * Backs a bottom-sheet gallery picker. An Orbit container holds the album list, the chosen album,
 * the media access scope and a background Handler, and a paged image stream is rebuilt from that
 * state. Taps arrive through the adapter callbacks and the public on… methods, which either reduce
 * state or post Action side effects for the screen to handle. When the container is created it
 * loads the albums once. onCleared stops the Handler's thread, which every state shares because
 * copy keeps the same Handler.
 */
package lib.page.core.gallery

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import androidx.camera.view.LifecycleCameraController
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import lib.page.core.AlbumItem
import lib.page.core.GalleryRepositoryWrapper
import lib.page.core.PermissionState
import lib.page.core.util.GalleryItem
import lib.page.core.util.GalleryItemPagingDataAdapter
import lib.page.core.util.MediaAccessScope
import lib.page.core.util.hasCameraPermission
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container

internal class BottomSheetGalleryPickerViewModel(
    private val galleryRepositoryWrapper: GalleryRepositoryWrapper,
    lifecycleCameraController: LifecycleCameraController,
    hasCameraPermission: PermissionState
) : ViewModel(),
    ContainerHost<BottomSheetGalleryPickerViewModel.State, BottomSheetGalleryPickerViewModel.Action> {

    /**
     * The default handler is built only when State() is called without one, and copy reuses the
     * existing instance, so one daemon thread serves every state.
     */
    data class State(
        val handler: Handler = HandlerThread("contentObserver").apply { isDaemon = true; start() }
            .let { handlerThread ->
                Handler(handlerThread.looper)
            },
        val albums: List<AlbumItem> = emptyList(),
        val selectedAlbum: AlbumItem? = null,
        val mediaAccessScope: MediaAccessScope = MediaAccessScope.Denied
    )

    sealed class Action {
        object RefreshAlbums : Action()
        object Dismiss : Action()
        object ClickMoreImages : Action()
        object CameraReturn : Action()
        data class SelectImage(val image: GalleryItem.Image) : Action()
    }

    /**
     * The block runs when the container is created: one intent posts RefreshAlbums, and the other
     * fills albums from the repository.
     */
    override val container = container<State, Action>(State()) {
        intent {
            postSideEffect(Action.RefreshAlbums)
        }
        intent {
            reduce {
                state.copy(
                    albums = galleryRepositoryWrapper.galleryRepository.loadAlbums(galleryRepositoryWrapper.contentResolver)
                )
            }
        }
    }

    /**
     * Every distinct state emission, including an album list or access scope change, cancels the
     * previous observeImages stream and starts a new one. For example, album id 42 queries bucket
     * 42, while null or id 0 queries all images. Errors are logged and end the flow, upstream work
     * runs on IO, and pages are cached in viewModelScope.
     */
    val pagedGalleryItems: Flow<PagingData<GalleryItem>> = container.stateFlow
        .flatMapLatest { state ->
            // An album id of 0 means no album filter
            val bucketId = state.selectedAlbum?.id?.takeIf { it != 0L }
            galleryRepositoryWrapper.galleryRepository.observeImages(galleryRepositoryWrapper.contentResolver, bucketId, state.handler)
                .map { pagingData ->
                    pagingData.map {
                        // An element equal to "camera" becomes the camera tile, with permission
                        // read at mapping time; any other element becomes an unselected Image.
                        if (it == "camera") {
                            GalleryItem.Camera(
                                hasCameraPermission = hasCameraPermission.context.hasCameraPermission,
                                lifecycleCameraController = lifecycleCameraController
                            )
                        } else {
                            GalleryItem.Image(it, false)
                        }
                    }
                }
        }
        .catch { e -> Log.e("GalleryPickerViewModel", "Failed to load gallery images", e) }
        .flowOn(Dispatchers.IO)
        .cachedIn(viewModelScope)

    /**
     * Taps become side effects rather than state changes, so the screen decides what camera and
     * image selection do.
     */
    val adapter = GalleryItemPagingDataAdapter(
        onClickCameraItem = { intent { postSideEffect(Action.CameraReturn) } },
        onClickImageItem = { image -> intent { postSideEffect(Action.SelectImage(image)) } }
    )

    /**
     * A new album emits a new state and so restarts the paged stream.
     */
    fun onAlbumSelected(album: AlbumItem?) = intent {
        reduce {
            state.copy(selectedAlbum = album)
        }
    }

    fun onClickMoreImages() = intent {
        postSideEffect(Action.ClickMoreImages)
    }
    fun onRefreshAlbums() = intent {
        reduce {
            state.copy(albums = galleryRepositoryWrapper.galleryRepository.loadAlbums(galleryRepositoryWrapper.contentResolver))
        }
    }
    /**
     * Changing the scope also emits a new state, so the image stream is restarted too.
     */
    fun onResumed(mediaAccessScope: MediaAccessScope) = intent {
        reduce {
            state.copy(mediaAccessScope = mediaAccessScope)
        }
    }

    override fun onCleared() {
        // The handler is read from the current state, and quitSafely lets already-due messages
        // finish before the loop ends.
        container.stateFlow.value.handler.looper.quitSafely()
        super.onCleared()
    }
}
