/*
 * Captures with goneBtnForScreen(false) and calls goneBtnForScreen(true) before sharing. Only a
 * non-null bitmap is shared.
 */
package com.callalin.delivery.view

import android.view.View
import com.callalin.delivery.ImageSaver

suspend fun DeliveryFunFragment.funViewCapture(root: View) {
    val capture = goneBtnForScreen(false)
    goneBtnForScreen(true)
    capture?.let {
        ImageSaver.shareBitmap(capture, root)
    }
}
