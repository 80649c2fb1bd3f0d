package com.callalin.delivery.view

import com.callalin.delivery.ImageSaver

suspend fun DeliveryFunFragment.funDownloadCapture() {
    // Nothing is saved when the capture is null.
    val capture = goneBtnForScreen(false)

    capture?.let {
        ImageSaver.saveBitmapToGallery(capture, binding.btnFunDownload)
    }
}
