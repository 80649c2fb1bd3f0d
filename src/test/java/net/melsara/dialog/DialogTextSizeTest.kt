/*
 * Shows DialogTextSize over a bare AppCompatActivity and drives its seek bar and buttons through
 * the view binding. The listener pair given to addListener receives each previewed scale and, on
 * close, whether the change was saved. PrefsStore2's text scale changes only when save is pressed:
 * a preview or a cancel leaves it at 1.0.
 */
package net.melsara.dialog

import lib.page.core.util.resetClickThrottle
import org.junit.After
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import lib.page.core.AppConfig
import lib.page.core.PrefsStore2
import net.melsara.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The text size sheet previews each seek step and stores the scale only on save. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class DialogTextSizeTest {
    @After fun clearClickThrottle() = resetClickThrottle()

    private fun open(): DialogTextSize {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup so that the dialog's AppCompat views inflate against
        // R.style.AppTheme.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        return DialogTextSize().also {
            it.show(activity.supportFragmentManager, "size")
            // Idling the main looper runs the fragment transaction started by show, so binding is
            // ready when the dialog is returned.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun seekingPreviewsAndSaveStoresTheScale() {
        val dialog = open()
        val previews = ArrayList<Float>()
        var saved: Boolean? = null
        dialog.addListener({ previews.add(it) }, { saved = it })
        assertEquals(1.0f, dialog.binding.indSeekbar.progressFloat)

        dialog.binding.indSeekbar.setProgress(1.3f)
        assertEquals(listOf(1.3f), previews)
        // Moving the seek bar only previews the size, so the stored scale is still 1.0.
        assertEquals(1.0f, PrefsStore2.getTextScale())

        dialog.binding.btnSave.performClick()
        assertEquals(1.3f, PrefsStore2.getTextScale())
        assertEquals(true, saved)
    }

    @Test
    fun cancelKeepsTheStoredScale() {
        val dialog = open()
        var saved: Boolean? = null
        dialog.addListener({}, { saved = it })
        dialog.binding.indSeekbar.setProgress(1.6f)
        dialog.binding.btnCancel.performClick()
        assertEquals(1.0f, PrefsStore2.getTextScale())
        assertEquals(false, saved)
    }
}
