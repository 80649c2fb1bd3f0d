package net.melsara.util

import android.Manifest
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.runBlocking
import lib.page.core.AppConfig
import net.melsara.lockscreen.ScreenService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J10: the periodic ServiceWorker (re)starts the lock-screen service once notifications may be posted. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class ServiceWorkerTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun runWorker(): ListenableWorker.Result {
        val direct = Executor { it.run() }
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            direct, WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() }
        )
        return runBlocking { ServiceWorker(app, params).doWork() }
    }

    @Test
    fun startsScreenServiceOnlyWithNotificationPermission() {
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertNull(shadowOf(app).nextStartedService)

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals(ListenableWorker.Result.success(), runWorker())
        val started = shadowOf(app).nextStartedService
        assertEquals(ScreenService::class.java.name, started.component?.className)
        assertEquals("ServiceWorker", started.getStringExtra("start_from"))
    }
}
