package net.melsara.setting.lockscreen

import lib.page.core.util.resetClickThrottle
import org.junit.After
import androidx.fragment.app.FragmentActivity
import lib.page.core.AppConfig
import lib.page.core.PrefsStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The "next item on OK" setting is stored as the dialog's switch is toggled. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class DialogLockscreenNextTest {
    @After fun clearClickThrottle() = resetClickThrottle()

    @Test
    fun toggleStoresNextOkButtonAndOkReportsIt() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var reported: Boolean? = null
        val dialog = DialogLockscreenNext { reported = it }
        dialog.show(activity.supportFragmentManager, null)
        activity.supportFragmentManager.executePendingTransactions()

        assertTrue(dialog.binding.checkNext.isChecked)
        dialog.binding.checkNext.performClick()
        assertFalse(PrefsStore.getBoolean("NEXT_OK_BUTTON", true))
        // The click throttle's last-click time is static and each test's clock starts anew.
        resetClickThrottle()
        dialog.binding.buttonOk.performClick()
        assertEquals(false, reported)
    }

    /** Both setting dialogs come back after the screen is recreated, a rotation for one. */
    @Test
    fun dialogsSurviveARecreatedScreen() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        DialogLockscreenNext {}.show(controller.get().supportFragmentManager, "next")
        DialogCoverOnOff {}.show(controller.get().supportFragmentManager, "cover")
        controller.get().supportFragmentManager.executePendingTransactions()
        controller.recreate()
        val fragments = controller.get().supportFragmentManager
        assertTrue(fragments.findFragmentByTag("next") is DialogLockscreenNext && fragments.findFragmentByTag("cover") is DialogCoverOnOff)
    }
}
