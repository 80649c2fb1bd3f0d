// Stand-in for Yandex DivKit's loadable image widget (not served): an ImageView that takes a decoded image.
package com.yandex.div.core.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

open class LoadableImageView(context: Context) : ImageView(context) {
    /** Set when the image has been shown. */
    var isImageLoaded = false

    fun setImage(drawable: Drawable?) = setImageDrawable(drawable)

    fun imageLoaded() {
        isImageLoaded = true
    }
}
