/*
 * Shares the capture from goneBtnForScreen(false) through ImageSaver, and shares nothing when it
 * returns null.
 */
package com.callalin.delivery.view

import android.view.View
import com.callalin.delivery.ImageSaver

suspend fun DeliveryFourWordFragment.fourWordCapture(root: View) {
    val capture = goneBtnForScreen(false)

    capture?.let {
        ImageSaver.shareBitmap(it, root)
    }
}
