package lib.page.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Window
import android.widget.TextView

/**
 * Asks the user to allow the lock screen: the message and the button text are given as string
 * resources, and the button opens the overlay permission settings of the app.
 */
class UseLockScreenDialog(
    private val activity: Activity,
    private val messageRes: Int,
    private val buttonRes: Int
) : LockScreenDialog(activity) {
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_use_lock_screen)
        findViewById<TextView>(R.id.text_message).setText(messageRes)
        val button = findViewById<TextView>(R.id.btn_setting)
        button.setText(buttonRes)
        button.setOnClickListener {
            activity.startActivity(
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${activity.packageName}"))
            )
            dismiss()
        }
    }
}
