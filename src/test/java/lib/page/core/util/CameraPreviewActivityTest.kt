/*
 * Starts CameraPreviewActivity under Robolectric and follows its camera permission flow. Without
 * the permission, the screen requests CAMERA and finishes with no result when the answer is a
 * denial. With the permission granted, it goes on to CameraX, which finds no camera and logs a
 * binding failure under the CameraXApp tag. A third test calls the permission helper on a plain
 * Activity with both images and camera granted.
 */
package lib.page.core.util

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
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
import org.robolectric.shadows.ShadowLog

/** The capture screen opens on its intent and asks for the camera; refused, it closes; granted, it starts CameraX. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class CameraPreviewActivityTest {
    @Test
    fun asksForTheCameraAndClosesWhenRefused() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CameraPreviewActivity::class.java)
        val activity = Robolectric.buildActivity(CameraPreviewActivity::class.java, intent).setup().get()
        // lastRequestedPermission records the request code and the permissions passed to
        // requestPermissions, so the test can answer that exact request.
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(Manifest.permission.CAMERA in request.requestedPermissions)
        assertFalse(activity.isFinishing)

        // Answers every requested permission with a denial through the activity's own callback, as
        // the system dialog would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertTrue(activity.isFinishing)
        // Finishing after a refusal leaves no result intent set.
        assertEquals(null, shadowOf(activity).resultIntent)
    }

    @Test
    fun withTheCameraGrantedOpensAndReachesCameraXWithNoCamera() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(CameraPreviewActivity::class.java, Intent(app, CameraPreviewActivity::class.java)).setup().get()
        // CameraX starts on its Camera2 config and finds no camera to bind the preview to.
        val deadline = System.currentTimeMillis() + 20000
        // CameraX starts up off the main thread, so the loop idles the main looper and sleeps
        // until a CameraXApp log appears or 20 seconds pass.
        while (ShadowLog.getLogsForTag("CameraXApp").isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Exactly one log message is expected, and the activity stays open even though no preview
        // could be bound.
        assertEquals(listOf("Use case binding failed"), ShadowLog.getLogsForTag("CameraXApp").map { it.msg })
        assertFalse(activity.isFinishing)
    }

    /** From Android 13 on, the images permission stands for storage beside the camera: both granted, nothing is asked. */
    @Test
    fun imagesAndCameraGrantedNeedNoRequest() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The helper is called as an extension on any Activity; its argument is the request code
        // it would use for a request.
        assertTrue(activity.requestReadStorageAndCameraPreviewPermission(1))
    }
}
