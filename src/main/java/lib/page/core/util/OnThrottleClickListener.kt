/*
 * Forwards a click only when its own flag and ViewExtensions.canClick() both allow it. It then
 * blocks further clicks until a callback posted on the view re-enables them after interval
 * milliseconds, 300 by default.
 */
package lib.page.core.util

import android.view.View

class OnThrottleClickListener(private val clickListener : View.OnClickListener, private val interval : Long = 300) : View.OnClickListener {

    private var clickable  = true

    override fun onClick(v: View?) {
        if (clickable && ViewExtensions.canClick()) {
            clickable = false
            v?.let {
                it.postDelayed({
                    clickable = true
                }, interval)
                clickListener.onClick(it)
            }
        } else {
            CLog.d("Prevent Double Click")
        }
    }
}
