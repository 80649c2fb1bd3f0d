/*
 * Builds CoverContentViewModel on a SystemRepository whose data source reads the app's default
 * SharedPreferences, taps the root and reads the side effect. The main looper is idled first so
 * that any work the tap posted runs. withTimeout caps the wait at five seconds, so a missing
 * Dismiss fails the test instead of hanging it.
 */
package net.melsara.main

import android.os.Looper
import androidx.preference.PreferenceManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import lib.page.core.AppConfig
import net.melsara.ai.data.SystemRepository
import net.melsara.ai.data.system.SystemDataSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A tap on the cover asks the screen to dismiss it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class CoverContentViewModelTest {
    @Test
    fun rootTapPostsDismiss() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        val viewModel = CoverContentViewModel(SystemRepository(SystemDataSource({ prefs }, null)))

        viewModel.clickRootView()
        shadowOf(Looper.getMainLooper()).idle()

        val action = runBlocking { withTimeout(5_000) { viewModel.container.sideEffectFlow.first() } }
        assertEquals(CoverContentViewModel.Action.Dismiss, action)
    }
}
