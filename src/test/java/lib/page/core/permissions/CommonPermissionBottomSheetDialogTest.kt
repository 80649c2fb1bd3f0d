/*
 * Shows CommonPermissionBottomSheetDialog over a plain themed AppCompatActivity. It checks which
 * permission rows the sheet lists, which system screens its OK button starts, and that the sheet
 * closes once the overlay permission is held. showSheet builds the activity, applies the app theme
 * before setup, shows the sheet under the tag permission and idles the looper so the fragment is
 * attached. Permissions are granted through Robolectric shadows before the sheet is shown, because
 * the rows are counted right after it appears. The click throttle is reset after each test.
 */
package lib.page.core.permissions

import lib.page.core.util.resetClickThrottle
import org.junit.After
import android.Manifest
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import lib.page.core.AppConfig
import lib.page.core.ExtraPermissionActivity
import lib.page.core.PrefsStore
import lib.page.core.R
import lib.page.core.util.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings
import java.time.Duration

/** The sheet lists what the lock screen still lacks, and its button opens the matching system screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class CommonPermissionBottomSheetDialogTest {
    @After fun clearClickThrottle() = resetClickThrottle()

    private fun showSheet(
        controller: ActivityController<AppCompatActivity> = Robolectric.buildActivity(AppCompatActivity::class.java)
    ): Pair<AppCompatActivity, CommonPermissionBottomSheetDialog> {
        // The theme is set before setup so that the activity is created with it and the sheet's
        // views inflate against it.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val sheet = CommonPermissionBottomSheetDialog.newInstance(AppCompatActivity::class.java.name, false, false)
        sheet.show(activity.supportFragmentManager, "permission")
        shadowOf(Looper.getMainLooper()).idle()
        return activity to sheet
    }

    @Test
    fun listsMissingNotificationBeforeOverlay() {
        val (activity, sheet) = showSheet()
        val rows = sheet.binding.fieldPermission
        // With nothing granted, two rows are expected, and the first is the notification row, so
        // notification is listed ahead of overlay.
        assertEquals(2, rows.childCount)
        // Only the category button's sheet offers "Later".
        assertEquals(android.view.View.GONE, sheet.binding.btnLater.visibility)
        assertEquals(
            activity.getString(R.string.txt_common_noti_title),
            rows.getChildAt(0).findViewById<TextView>(R.id.text_title).text.toString()
        )
    }

    @Test
    fun okOpensOverlaySettingsThenTheGuide() {
        val app = AppConfig.getAppContext() as android.app.Application
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val (activity, sheet) = showSheet()
        // With notifications already granted, only the overlay row is left.
        assertEquals(1, sheet.binding.fieldPermission.childCount)

        // Lets a second of looper time pass before the tap, so that any work the sheet posted
        // after showing has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        sheet.binding.btnOk.performClick()
        // The first activity started is the system overlay settings screen, addressed to this app
        // by a package: URI.
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.action)
        assertEquals(Uri.parse("package:" + activity.packageName), settings.data)

        // The guide is started after the settings screen; 200 ms more of looper time lets that
        // later start of ExtraPermissionActivity run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val guide = shadowOf(activity).nextStartedActivity
        assertEquals(ExtraPermissionActivity::class.java.name, guide.component?.className)
        assertEquals("permission_overlay", guide.getStringExtra("type"))
    }

    @Test
    fun overlayGrantedInSettingsClosesTheSheetAsDone() {
        shadowOf(AppConfig.getAppContext() as android.app.Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        val (activity, _) = showSheet(controller)

        // Grants the overlay as if the user had done it in settings; the pause and resume that
        // follow imitate coming back to the app, which is when the sheet looks again.
        ShadowSettings.setCanDrawOverlays(true)
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // Once the overlay is held, the sheet marks the one-time request as done in PrefsStore and
        // removes itself, so no fragment tagged permission is left.
        assertTrue(PrefsStore.getBoolean(Utils.CONST_ONETIME_REQUEST_DONE, false))
        assertNull(activity.supportFragmentManager.findFragmentByTag("permission"))
    }
}
