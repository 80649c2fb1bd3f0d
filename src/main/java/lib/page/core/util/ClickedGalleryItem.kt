/*
 * Marks a tapped gallery entry as either an image with its URI or the camera tile.
 */
package lib.page.core.util

import android.net.Uri

sealed class ClickedGalleryItem {
    data class ImageItem(val uri: Uri) : ClickedGalleryItem()
    object CameraItem : ClickedGalleryItem()
}
