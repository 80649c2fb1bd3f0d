package net.melsara.main

import lib.page.core.SwipeEvent

/**
 * Forwards each swipe event to the activity's swipeNext unchanged.
 */
class SwipeNextCallback(val activity: MainActivity) : (SwipeEvent) -> Unit {
    override fun invoke(swipeEvent: SwipeEvent) {
        activity.swipeNext(swipeEvent)
    }
}
