package lib.page.core

import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/** The vertical parts of an [OverScrollDecorator]: motion tracking and the animated property. */
object VerticalOverScrollDecorator {

    class OffsetTracker : OverScrollDecorator.MotionAttributes() {
        /**
         * Reads the move since the previous sample (or since startY when the event has no
         * history). False when there is no vertical move or it is mostly sideways.
         */
        fun update(view: View?, event: MotionEvent?, startY: Float?): Boolean {
            if (view == null || event == null) return false
            val history = event.historySize > 0
            val lastY = if (history) event.getHistoricalY(0, 0) else startY ?: return false
            val dx = if (history) event.getX(0) - event.getHistoricalX(0, 0) else 0f
            val dy = event.getY(0) - lastY
            if (dy == 0f || abs(dx) > abs(dy)) return false
            offset = view.translationY
            deltaOffset = dy
            isDownward = dy > 0
            return true
        }
    }

    class VerticalAnimationParams : OverScrollDecorator.AnimationParams() {
        init {
            property = View.TRANSLATION_Y
        }
    }
}
