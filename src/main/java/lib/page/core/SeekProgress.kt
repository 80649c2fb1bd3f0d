package lib.page.core

/** The value an [IndicatorSeekBar] reports while seeking. */
class SeekProgress(val progressFloat: Float, val fromUser: Boolean)
