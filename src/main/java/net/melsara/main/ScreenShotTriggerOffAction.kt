/*
 * Calls the activity's screenshot trigger callback with null and false, when one is set.
 */
package net.melsara.main

class ScreenShotTriggerOffAction(private val activity: MainActivity): () -> Unit {
    override fun invoke() {
        activity.onScreenShotTriggerOnlyBtn?.invoke(null, false)
    }
}
