/*
 * Wraps MainActivity.copyText in a no-argument function object for use as a callback.
 */
package net.melsara.main

class CopyTextAction(private val activity: MainActivity): () -> Unit {
    override fun invoke() {
        activity.copyText()
    }
}
