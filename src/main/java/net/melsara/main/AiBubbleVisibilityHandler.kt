package net.melsara.main

import android.view.View
import kotlinx.coroutines.delay

class AiBubbleVisibilityHandler(
    private val activity: MainActivity,
) {
    suspend fun run() {
        // show the AI bubble for five seconds, then hide it
        activity.binding.bubbleAi?.root?.visibility = View.VISIBLE
        delay(5_000)
        activity.binding.bubbleAi?.root?.visibility = View.GONE
    }
}
