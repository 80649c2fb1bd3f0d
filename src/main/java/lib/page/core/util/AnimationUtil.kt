package lib.page.core.util

import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

object AnimationUtil {
    /**
     * Scales the view about its centre from (fromX, fromY) to (toX, toY). With fillAfter false the
     * view returns to its own size when the animation ends.
     */
    @JvmStatic
    fun doScale(
        view: View, fromX: Float, fromY: Float, toX: Float, toY: Float,
        startOffset: Long, duration: Long, fillAfter: Boolean
    ) {
        val anim = ScaleAnimation(
            fromX, toX, fromY, toY,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        anim.startOffset = startOffset
        anim.duration = duration
        anim.fillAfter = fillAfter
        view.startAnimation(anim)
    }
}
