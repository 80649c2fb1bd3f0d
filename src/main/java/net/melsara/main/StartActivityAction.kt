/*
 * Wraps startActivity for one intent as a no-argument callback.
 */
package net.melsara.main

import android.content.Intent

class StartActivityAction(private val activity: MainActivity, private val intent: Intent): () -> Unit {
    override fun invoke() { activity.startActivity(intent) }
}
