/*
 * Fades each given text view from alpha 1 to 0 over 200 ms on every scroll event whose horizontal
 * offset changed. Each view is first made VISIBLE, so it ends transparent but still visible.
 */
package net.melsara.main

import android.animation.ObjectAnimator
import android.view.View
import android.widget.TextView

class ScrollFadeListener(private val textViews: List<TextView>) : View.OnScrollChangeListener {
    override fun onScrollChange(
        v: View?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int,
    ) {
        if (scrollX != oldScrollX) {
            for (textView in textViews) {
                val fadeOut = ObjectAnimator.ofFloat(textView, View.ALPHA, 1f, 0f).setDuration(200)
                textView.visibility = View.VISIBLE
                fadeOut.start()
            }
        }
    }
}
