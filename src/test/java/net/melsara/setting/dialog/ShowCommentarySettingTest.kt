package net.melsara.setting.dialog

import lib.page.core.util.resetClickThrottle
import org.junit.After
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import androidx.preference.PreferenceManager
import lib.page.core.AppConfig
import net.melsara.R
import net.melsara.ai.data.SystemRepository
import net.melsara.ai.data.system.SystemDataSource
import net.melsara.databinding.FragmentShowCommentarySettingDialogBinding
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J32: turning the dialog's switch on stores SHOW_COMMENTARY_BUTTON through the view model. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class ShowCommentarySettingTest {
    @After fun clearClickThrottle() = resetClickThrottle()

    @Test
    fun switchStoresTheSetting() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        prefs.edit().putBoolean("SHOW_COMMENTARY_BUTTON", false).commit()
        val binding = FragmentShowCommentarySettingDialogBinding.inflate(
            LayoutInflater.from(ContextThemeWrapper(app, R.style.AppTheme))
        )
        binding.viewModel = ShowCommentarySettingViewModel(SystemRepository(SystemDataSource({ prefs }, null)))
        binding.executePendingBindings()

        binding.switchCommentary.performClick()
        // The write runs on Dispatchers.IO inside an Orbit intent that starts on the main looper.
        val deadline = System.currentTimeMillis() + 5_000
        while (!prefs.getBoolean("SHOW_COMMENTARY_BUTTON", false) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(prefs.getBoolean("SHOW_COMMENTARY_BUTTON", false))
    }
}
