package lib.page.core

import lib.page.core.ui.slidetounlock.SlideLayout

/** Callbacks of a [SlideLayout]: press, each move (percent 0..1 of the track), release. */
fun interface SlideListener {
    fun onPress(slider: SlideLayout)
    fun onSlide(slider: SlideLayout, percent: Float) {}
    fun onRelease(slider: SlideLayout) {}
}
