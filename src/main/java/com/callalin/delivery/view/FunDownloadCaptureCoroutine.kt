package com.callalin.delivery.view

import com.callalin.delivery.ImageSaver

suspend fun DeliveryFunFragment.funDownloadCapture() {
    // Nothing is saved when the capture is null.
    val capture = goneBtnForScreen(false)
    // The capture layout is the card's; the screen gets its buttons back.
    goneBtnForScreen(true)

    capture?.let {
        ImageSaver.saveBitmapToGallery(capture, binding.btnFunDownload)
    }
}
