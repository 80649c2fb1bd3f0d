package lib.page.core.permissions

import android.app.Activity
import lib.page.core.PermissionListener
import lib.page.core.PermissionRequester
import lib.page.core.util.EventLogger

/**
 * Results of the system prompts the permission sheets start. The sheets re-check every grant in
 * onResume and go on from there, so these only record the outcome. Each one serves both hooks of
 * PermissionRequester (listener and callback), as the sheets set one or the other.
 */
abstract class PermissionOutcome(private val event: String) : PermissionListener, PermissionRequester.Callback {
    override fun onGranted() = EventLogger.sendEventLog("permission_${event}_granted")
    override fun onDenied() = EventLogger.sendEventLog("permission_${event}_denied")
    override fun onPermissionGranted() = onGranted()
    override fun onPermissionDenied() = onDenied()
}

class CallPermissionCallback(val activity: Activity) : PermissionOutcome("call")

class NotiPermissionCallback : PermissionOutcome("noti")

class LocationPermissionCallback : PermissionOutcome("location")
