// Stand-in for Yandex DivKit's slider widget (not served): a plain view with its range, in pixels.
package com.yandex.div.internal.widget.slider

import android.content.Context
import android.view.View

open class SliderView(context: Context) : View(context) {
    /** A range of the slider: c is where it starts and d where it ends. */
    class d {
        @JvmField var c: Float = 0f
        @JvmField var d: Float = 0f
    }
}
