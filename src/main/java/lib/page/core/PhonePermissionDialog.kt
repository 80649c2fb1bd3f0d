package lib.page.core

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Asks for what the call screen needs on API 31+: READ_PHONE_STATE and an exemption from battery
 * optimization. Once both are given, [listener] hears onGranted and the dialog closes.
 */
class PhonePermissionDialog(
    private val activity: Activity,
    private val listener: PermissionCheckListener
) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_phone_permission)
        findViewById<View>(R.id.btn_phone_permission).setOnClickListener {
            PermissionRequester().apply {
                permissions = arrayOf(Manifest.permission.READ_PHONE_STATE)
                listener = object : PermissionResultListener {
                    override fun onGranted() = refreshState(true)
                    override fun onDenied() = refreshState(false)
                }
            }.request()
        }
        findViewById<View>(R.id.btn_battery_permission).setOnClickListener {
            activity.startActivity(
                Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${activity.packageName}"))
            )
        }
        findViewById<View>(R.id.btn_close).setOnClickListener {
            listener.onDenied()
            dismiss()
        }
        refreshState(false)
    }

    private fun hasPhoneState() = ContextCompat.checkSelfPermission(
        activity, Manifest.permission.READ_PHONE_STATE
    ) == PackageManager.PERMISSION_GRANTED

    private fun ignoresBattery() =
        (activity.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(activity.packageName)

    /**
     * Updates the two buttons. With [notify], both granted reports onGranted and closes.
     */
    fun refreshState(notify: Boolean) {
        val phone = hasPhoneState()
        val battery = ignoresBattery()
        findViewById<TextView?>(R.id.btn_phone_permission)?.isEnabled = !phone
        findViewById<TextView?>(R.id.btn_battery_permission)?.isEnabled = !battery
        if (notify && phone && battery && isShowing) {
            listener.onGranted()
            dismiss()
        }
    }
}
