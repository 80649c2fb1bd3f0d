/*
 * Collects small shared helpers: a drawable lookup by resource name, an urgent Remote Config
 * refresh, and lifecycle-bound coroutine launchers. The urgent refresh is a chain of Task
 * listeners. performUrgentRemoteConfigFetch drops the minimum fetch interval to zero,
 * onSettingsComplete then fetches and activates, and onFetchComplete puts back the 43200-second
 * interval. Along the way the chain records in PrefsStore2, under KEY_URGENT_REMOTE_FETCH, whether
 * the refresh is still pending. The callback runs only after a successful fetch.
 */
package lib.page.core.util

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import lib.page.core.PrefsStore2

object Extensitons {
    val KEY_URGENT_REMOTE_FETCH = "urgent_remote_fetch"

    /**
     * getIdentifier returns 0 when no drawable has this name. Any exception thrown while loading
     * is printed and gives a null result.
     */
    fun Context.getDrawableByResName(resName: String): Drawable? {
        try {
            return ContextCompat.getDrawable(
                this,
                resources.getIdentifier(resName, "drawable", packageName)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Returns as soon as the settings change is queued. The fetch and the callback run later in
     * listeners, so callers cannot rely on fresh values when this call returns.
     */
    fun performUrgentRemoteConfigFetch(vs: (() -> Unit)? = null) {
        try {
            CLog.v("FCM", "performUrgentRemoteConfigFetch")
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            // Settings restored once the urgent fetch has finished
            val originalSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(43200)
                .build()

            // With a zero interval the next fetch goes to the server instead of being answered
            // from cached values.
            val urgentSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(0)
                .build()

            remoteConfig.setConfigSettingsAsync(urgentSettings)
                .addOnCompleteListener { settingsTask ->
                    onSettingsComplete(remoteConfig, originalSettings, vs, settingsTask)
                }
        } catch (e: Throwable) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun onSettingsComplete(
        firebaseRemoteConfig: FirebaseRemoteConfig,
        originalSettings: FirebaseRemoteConfigSettings,
        vs: (() -> Unit)?,
        settingTask: Task<Void>,
    ) {
        // If the settings change fails, no fetch is attempted and the flag is set to true. The
        // 43200-second settings are not reapplied on this path.
        if (settingTask.isSuccessful) {
            firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener { task ->
                    onFetchComplete(firebaseRemoteConfig, originalSettings, vs, task)
                }
        } else {
            CLog.e("FCM", "Failed to set urgent Remote Config settings")
            FirebaseCrashlytics.getInstance()
                .log("Failed to set urgent Remote Config settings")
            PrefsStore2.setBoolean(KEY_URGENT_REMOTE_FETCH, true)
        }
    }

    private fun onFetchComplete(
        firebaseRemoteConfig: FirebaseRemoteConfig,
        originalSettings: FirebaseRemoteConfigSettings,
        vs: (() -> Unit)?,
        fetchTask: Task<Boolean>,
    ) {
        if (fetchTask.isSuccessful) {
            // False marks the urgent refresh as done. Both failure paths set true, so the pending
            // state can be detected later.
            PrefsStore2.setBoolean(KEY_URGENT_REMOTE_FETCH, false)
            EventLogger.sendEventLog("Urgent_fetch_success")
            vs?.invoke()
        } else {
            CLog.e("FCM", "Urgent fetch failed")
            EventLogger.sendEventLog("Urgent_fetch_failed")
            PrefsStore2.setBoolean(KEY_URGENT_REMOTE_FETCH, true)
        }

        // Runs after both success and failure, so the zero interval lasts only for this one fetch.
        firebaseRemoteConfig.setConfigSettingsAsync(originalSettings)
    }

    /**
     * launchWhenCreated waits until the owner is CREATED. repeatOnLifecycle then restarts block
     * each time that state is reached and cancels it when the owner drops below it. Cancelling the
     * returned Job stops the whole loop.
     */
    fun LifecycleOwner.repeatOnCreated(block: suspend CoroutineScope.() -> Unit): Job {
        return lifecycleScope.launchWhenCreated {
            repeatOnLifecycle(Lifecycle.State.CREATED, block)
        }
    }

    fun LifecycleOwner.repeatOnStarted(block: suspend CoroutineScope.() -> Unit): Job {
        return lifecycleScope.launchWhenStarted {
            repeatOnLifecycle(Lifecycle.State.STARTED, block)
        }
    }
}
