package com.callalin.delivery.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ScrollView
import com.callalin.delivery.ImageSaver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Draws view into a bitmap of the given size (a scroll view's whole content); null when empty. */
fun getBitmapFromView(view: View, width: Int, height: Int): Bitmap? {
    if (width <= 0 || height <= 0) return null
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    return bitmap
}

/** Saves the step's card (its capture layout) to the gallery, then restores the screen. */
suspend fun downloadContent(fragment: DeliveryFragment) {
    val capture = fragment.goneBtnForScreen(false)
    fragment.goneBtnForScreen(true)
    capture?.let { ImageSaver.saveBitmapToGallery(it, fragment.requireView()) }
}

/** Shares the step's card as an image, then restores the screen. */
suspend fun shareContent(fragment: DeliveryFragment, view: View) {
    val capture = fragment.goneBtnForScreen(false)
    fragment.goneBtnForScreen(true)
    capture?.let { ImageSaver.shareBitmap(it, view) }
}

/** After new content: back to the top of the step's scroll view, once it is laid out. */
suspend fun scrollToTop(scroll: ScrollView) {
    delay(100L)
    withContext(Dispatchers.Main) { scroll.fullScroll(View.FOCUS_UP) }
}
