/*
 * Hides both quote bubble views on the main activity; the coroutine scope argument is not used.
 */
package net.melsara.main

import android.view.View

import kotlinx.coroutines.CoroutineScope

class QuoteBubbleHider(val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.binding.rtlBubbleField.visibility = View.GONE
        activity.binding.bubbleQuote.visibility = View.GONE
    }
}
