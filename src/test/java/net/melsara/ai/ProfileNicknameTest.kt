/*
 * Checks that a nickname field bound through textChangesToFlow saves typed text into default
 * shared preferences through ProfileViewModel. Once a second field is bound to the same view
 * model, typing in the first one must no longer change the saved value.
 */
package net.melsara.ai

import android.widget.EditText
import androidx.preference.PreferenceManager
import java.util.concurrent.TimeUnit
import lib.page.core.AppConfig
import net.melsara.ai.data.SystemRepository
import net.melsara.ai.data.system.SystemDataSource
import net.melsara.ai.ui.ProfileViewModel
import net.melsara.ai.util.textChangesToFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The profile's nickname box saves what is typed; once the screen is rebuilt, only the new box does. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class ProfileNicknameTest {
    @Test
    fun onlyTheRebuiltScreensBoxSavesTheNickname() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // The data source receives a lambda returning the same preferences object that the
        // assertions read.
        val viewModel = ProfileViewModel(SystemRepository(SystemDataSource({ prefs }, null)))
        // Saving happens asynchronously, so this polls up to 200 times, advancing the main looper
        // 400 ms of virtual time and sleeping 20 ms of real time per try. The closing assertion
        // reports the mismatch.
        fun saved(name: String) {
            repeat(200) {
                ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
                if (prefs.getString("USER_NICKNAME", null) == name) return
                Thread.sleep(20)
            }
            assertEquals(name, prefs.getString("USER_NICKNAME", null))
        }
        val old = EditText(app)
        textChangesToFlow(old, viewModel)
        old.setText("Mina")
        saved("Mina")

        // The new field starts with the already-saved name before binding, like a rebuilt screen
        // showing its current value.
        val rebuilt = EditText(app).apply { setText("Mina") }
        textChangesToFlow(rebuilt, viewModel)
        rebuilt.setText("Jun")
        saved("Jun")
        // After the rebuild, text typed in the old field must not reach preferences. The looper
        // and real time are both advanced so that any pending save would have finished before the
        // check.
        old.setText("Old")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        Thread.sleep(500)
        assertEquals("Jun", prefs.getString("USER_NICKNAME", null))
    }
}
