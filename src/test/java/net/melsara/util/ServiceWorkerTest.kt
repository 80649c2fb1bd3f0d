/*
 * Runs ServiceWorker and SubmitWorker directly through doWork with hand-built WorkerParameters,
 * and delivers a push straight to CNRSFirebaseMessagingService. It then checks the side effects:
 * the service intent seen by Robolectric's shadow of the application, the ad managers' preloaded
 * keys, PrefsStore flags and the usage record file under filesDir. Tests that need the app's own
 * setup run under MelsaraApp instead of AppConfig.
 */
package net.melsara.util

import android.Manifest
import android.os.Bundle
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.runBlocking
import lib.page.core.AdManager
import lib.page.core.AppConfig
import lib.page.core.InterstitialManager
import lib.page.core.PrefsStore
import lib.page.core.util.Extensitons
import net.melsara.id.MelsaraApp
import net.melsara.lockscreen.CNRSFirebaseMessagingService
import net.melsara.lockscreen.ScreenService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * The periodic ServiceWorker and a high-priority push (re)start the lock-screen service; an
 * urgent push refetches Remote Config and preloads the ad keys; the weekly SubmitWorker stores its record.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class ServiceWorkerTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun params(): WorkerParameters {
        // A direct executor runs each task at once on the calling thread, so the worker needs no
        // looper or thread pool.
        val direct = Executor { it.run() }
        // The progress and foreground updaters return futures that are never set; doWork is called
        // directly, so nothing waits on them.
        return WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            direct, WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() }
        )
    }

    /**
     * runBlocking waits for doWork, so each call returns the worker's final Result.
     */
    private fun runWorker(): ListenableWorker.Result = runBlocking { ServiceWorker(app, params()).doWork() }

    @Test
    fun startsScreenServiceOnlyWithNotificationPermission() {
        // Without POST_NOTIFICATIONS the worker still succeeds but starts nothing; once it is
        // granted, the next run starts ScreenService with start_from set to "ServiceWorker".
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertNull(shadowOf(app).nextStartedService)

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals(ListenableWorker.Result.success(), runWorker())
        val started = shadowOf(app).nextStartedService
        assertEquals(ScreenService::class.java.name, started.component?.className)
        assertEquals("ServiceWorker", started.getStringExtra("start_from"))
    }

    @Test
    @Config(application = MelsaraApp::class)
    fun highPriorityUrgentPushStartsTheServiceRefetchesAndPreloadsAds() {
        PrefsStore.putString("KEY_APP_AD", "app-ad-key")
        // The bundle imitates an FCM data message: google.priority is high, and an "urgent" entry
        // is added.
        val push = RemoteMessage(Bundle().apply { putString("google.priority", "high"); putString("urgent", "1") })
        Robolectric.buildService(CNRSFirebaseMessagingService::class.java).create().get().onMessageReceived(push)

        assertEquals(ScreenService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        assertTrue("app-ad-key" in AdManager.instance().preloaded && "app-ad-key" in InterstitialManager.instance().preloaded)
        // Offline the fetch fails: the failure is kept for a later retry, and the defaults stay in force.
        repeat(250) {
            ShadowLooper.idleMainLooper()
            if (PrefsStore.getBoolean(Extensitons.KEY_URGENT_REMOTE_FETCH, false)) return
            Thread.sleep(20)
        }
        throw AssertionError("the urgent fetch did not finish")
    }

    @Test
    @Config(application = MelsaraApp::class)
    fun weeklySubmitStoresTheUsageRecord() {
        // Stored as an Int, the count is read back below as the string "3".
        PrefsStore.putInt("RECORD_TODAY_LOCK_COUNT", 3)
        assertEquals(ListenableWorker.Result.success(), runBlocking { SubmitWorker(app, params()).doWork() })
        // The Firestore stand-in keeps each collection in the default FirebaseApp's files.
        val file = File(FirebaseApp.getInstance().applicationContext.filesDir, "firestore/usage.jsonl")
        // The last JSON line of the file is taken as this run's record.
        val record = JSONObject(file.readLines().last())
        assertEquals(app.packageName, record.getString("package_name"))
        assertEquals("1.0", record.getString("version"))
        assertEquals("3", record.getString("today_lock_count"))
    }
}
