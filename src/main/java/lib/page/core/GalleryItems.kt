package lib.page.core

import android.content.Context
import lib.page.core.gallery.GalleryRepository

/** An album (MediaStore bucket) of the gallery picker; id 0 stands for every photo. */
data class AlbumItem(
    val id: Long,
    val name: String,
    val count: Int,
) {
    /** The album spinner of the sheet picker shows the name. */
    override fun toString(): String = name
}

/** A photo ticked in the gallery picker, by its content URI. */
data class SelectedGallery(val uri: String)

/** The device photos the sheet picker reads: the repository and the resolver of [context]. */
class MediaStoreSource(context: Context, val galleryRepository: GalleryRepository) {
    val contentResolver = context.contentResolver
}

typealias GalleryRepositoryWrapper = MediaStoreSource

/** The context whose camera permission the sheet picker's camera tile checks. */
class CameraPermissionChecker(val context: Context)

typealias PermissionState = CameraPermissionChecker
