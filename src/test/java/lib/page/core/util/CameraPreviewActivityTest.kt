package lib.page.core.util

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import lib.page.core.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J44: the capture screen opens on its intent and asks for the camera; refused, it closes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class CameraPreviewActivityTest {
    @Test
    fun asksForTheCameraAndClosesWhenRefused() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CameraPreviewActivity::class.java)
        val activity = Robolectric.buildActivity(CameraPreviewActivity::class.java, intent).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(Manifest.permission.CAMERA in request.requestedPermissions)
        assertFalse(activity.isFinishing)

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertTrue(activity.isFinishing)
        assertEquals(null, shadowOf(activity).resultIntent)
    }
}
