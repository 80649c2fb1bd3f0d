/*
 * Animates a view's height open or shut as View extension functions. expand measures the view's
 * wrap-content height at its parent's width, then grows it from 0 to that height. collapse shrinks
 * it from its current measured height to 0 and hides it. Both base the duration on height in dp.
 */
package lib.page.core.util

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

object ViewExtension {

    /**
     * Requires a parent that is a View, with a laid-out width; 300 px at density 3 is 100 dp,
     * giving 200 ms.
     */
    fun View.expand() {
        val parent = this.parent as View
        val matchParentMeasureSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val wrapContentMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        measure(matchParentMeasureSpec, wrapContentMeasureSpec)
        val targetHeight = measuredHeight

        // Starting from 0 and VISIBLE keeps the view from flashing at full height before the first
        // frame.
        layoutParams.height = 0
        visibility = View.VISIBLE
        val a = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // On the last frame the height switches to WRAP_CONTENT, so later content changes
                // resize the view.
                this@expand.layoutParams.height =
                    if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT
                    else (targetHeight * interpolatedTime).toInt()
                this@expand.requestLayout()
            }

            override fun willChangeBounds(): Boolean = true
        }
        // 0.5dp/ms
        a.duration = (targetHeight / context.resources.displayMetrics.density).toLong() * 2
        startAnimation(a)
    }

    fun View.collapse() {
        // Collapsing 300 px at density 3 takes 100 ms.
        val initialHeight = measuredHeight

        val a: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // On the final frame the view becomes GONE, but layoutParams.height keeps the last
                // shrunken value; expand resets it to 0.
                if (interpolatedTime == 1f) {
                    this@collapse.visibility = View.GONE
                } else {
                    this@collapse.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                    this@collapse.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean = true
        }
        // 1dp/ms
        a.duration = (initialHeight / context.resources.displayMetrics.density).toLong()
        startAnimation(a)
    }
}
