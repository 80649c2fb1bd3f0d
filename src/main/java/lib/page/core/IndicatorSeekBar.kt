package lib.page.core

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import kotlin.math.roundToInt

/**
 * A seek bar over a float range, [minValue] to [maxValue] in steps of [stepValue] (the text scale: 0.8 to 1.6 by
 * 0.1), reporting to a [SeekChangeListener].
 */
class IndicatorSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SeekBar(context, attrs) {

    val minValue = 0.8f
    val stepValue = 0.1f
    val maxValue = 1.6f

    val progressFloat: Float
        get() = ((minValue + progress * stepValue) * 100).roundToInt() / 100f

    init {
        setMax(((maxValue - minValue) / stepValue).roundToInt())
    }

    fun setProgress(value: Float) {
        progress = ((value.coerceIn(minValue, maxValue) - minValue) / stepValue).roundToInt()
    }

    fun setOnSeekChangeListener(listener: SeekChangeListener?) {
        setOnSeekBarChangeListener(if (listener == null) null else object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) =
                listener.onSeeking(SeekProgress(progressFloat, fromUser))

            override fun onStartTrackingTouch(seekBar: SeekBar) = listener.onStartTrackingTouch()
            override fun onStopTrackingTouch(seekBar: SeekBar) = listener.onStopTrackingTouch()
        })
    }
}
