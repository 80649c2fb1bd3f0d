/*
 * Passes each swipe direction straight to the activity's swipeNext method.
 */
package net.melsara.main

import lib.page.core.SwipeDirection

class SwipeNextCallback(val activity: MainActivity) : (SwipeDirection) -> Unit {
    override fun invoke(swipeEvent: SwipeDirection) {
        activity.swipeNext(swipeEvent)
    }
}
