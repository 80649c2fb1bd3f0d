/*
 * Hides the affirmation bubble on the activity by setting it to GONE.
 */
package net.melsara.category

import android.view.View

class HideBubbleAffirmation(private val activity: CategoryActivity) {
    operator fun invoke() {
        activity.binding.bubbleAffirmation.visibility = View.GONE
    }
}
