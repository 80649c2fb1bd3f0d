package lib.page.core

/**
 * Callbacks of [IndicatorSeekBar]: onSeeking on every progress change, the other two when a drag
 * starts and ends.
 */
interface SeekChangeListener {
    fun onSeeking(progress: SeekProgress?)
    fun onStartTrackingTouch()
    fun onStopTrackingTouch()
}
