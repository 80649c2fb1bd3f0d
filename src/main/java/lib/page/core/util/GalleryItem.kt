/*
 * Defines the two kinds of gallery cell: a picked-or-not image by uri, and a camera cell carrying
 * its controller.
 */
package lib.page.core.util

import androidx.camera.view.LifecycleCameraController

sealed class GalleryItem {
    data class Image(
        val uri: String,
        val isSelected: Boolean,
    ) : GalleryItem()

    data class Camera(
        val hasCameraPermission: Boolean,
        val lifecycleCameraController: LifecycleCameraController,
    ) : GalleryItem()
}
