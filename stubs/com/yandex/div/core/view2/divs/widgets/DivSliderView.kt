// Stand-in for Yandex DivKit's slider widget (not served): SliderView with the secondary thumb it draws.
package com.yandex.div.core.view2.divs.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import com.yandex.div.internal.widget.slider.SliderView

open class DivSliderView(context: Context) : SliderView(context) {
    var thumbSecondaryDrawable: Drawable? = null
        set(value) { field = value; invalidate() }
}
