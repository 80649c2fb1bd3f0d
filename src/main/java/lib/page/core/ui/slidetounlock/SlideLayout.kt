package lib.page.core.ui.slidetounlock

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import lib.page.core.SlideListener

/**
 * A track whose first child is the thumb: dragging it to the right reports the slid share of the
 * track to each of [listeners]; [reset] puts the thumb back.
 */
class SlideLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val listeners: MutableList<SlideListener> = ArrayList()
    private var downX = 0f

    override fun onInterceptTouchEvent(ev: MotionEvent) = true

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val thumb = getChildAt(0) ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x - thumb.translationX
                listeners.toList().forEach { it.onPress(this) }
            }
            MotionEvent.ACTION_MOVE -> {
                val range = (width - thumb.width).coerceAtLeast(1).toFloat()
                thumb.translationX = (event.x - downX).coerceIn(0f, range)
                listeners.toList().forEach { it.onSlide(this, thumb.translationX / range) }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> listeners.toList().forEach { it.onRelease(this) }
        }
        return true
    }

    fun reset() {
        getChildAt(0)?.animate()?.translationX(0f)?.start()
    }
}
