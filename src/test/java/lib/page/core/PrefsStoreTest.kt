package lib.page.core

import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The main screen's keys: one store under both names, with the callers' defaults. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class PrefsStoreTest {
    @Test
    fun appRegistersItselfAndBothNamesShareTheDefaultPreferences() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, AppContextHolder.getAppContext())
        assertSame(app, AppConfig.getInstance())
        // Unset keys give the caller's default, whatever its position in the call.
        assertEquals(9999, PrefsStore.getInt(9999, "THEME_POS"))
        assertEquals(true, PrefsStore.getBoolean("COVER_MAIN", true))
        // DialogCoverOnOff and the colour picker write through PrefsStore2; MainActivity reads
        // through PrefsStore, and MainViewHolder's listeners through the default preferences.
        PrefsStore2.putBoolean("COVER_MAIN", false)
        PrefsStore2.putInt("THEME_POS", 9999)
        PrefsStore2.setInt("THEME_COLOR", 0x112233)
        assertFalse(PrefsStore.getBoolean("COVER_MAIN", true))
        assertEquals(0x112233, PrefsStore.getInt(0, "THEME_COLOR"))
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("COVER_MAIN", true))
        assertEquals("", PrefsStore.getString("background_selection", ""))
    }

    @Test
    fun textSizePreviewIsTheScaleThatThemeColorsAndTheSeekBarRead() {
        assertEquals(1.0f, PrefsStore.getTextSize())
        assertEquals(100, PrefsStore2.getFontSizePercent())
        val opened = PrefsStore.getTextSize()
        PrefsStore.setTextSize(1.5f)
        assertEquals(1.5f, PrefsStore2.getFontScale())
        assertEquals(1.5f, PrefsStore2.getTextScale())
        assertEquals(150, PrefsStore2.getFontSizePercent())
        // Cancelling restores the size captured when the dialog opened.
        PrefsStore2.saveTheme(opened)
        assertEquals(1.0f, PrefsStore2.getFontScale())
    }
}
