/*
 * Calls the activity's screenshot trigger callback with null and true, when one is set.
 */
package net.melsara.main

class ScreenShotTriggerOnAction(private val activity: MainActivity): () -> Unit {
    override fun invoke() {
        activity.onScreenShotTriggerOnlyBtn?.invoke(null, true)
    }
}
