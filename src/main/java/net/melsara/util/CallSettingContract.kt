/*
 * Launches SettingActivity with the current content string under the "current_content" extra. It
 * reads back an integer "result" extra, or 0 when the activity is cancelled or returns no intent.
 */
package net.melsara.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import net.melsara.setting.SettingActivity

class CallSettingContract: ActivityResultContract<String,Int>(
) {
    override fun createIntent(context: Context, input: String): Intent {
        val intent = Intent(context, SettingActivity::class.java)
        intent.putExtra("current_content", input)
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Int {
        return if (resultCode == Activity.RESULT_OK && intent != null) {
            // Zero also comes back when the activity replies OK without a "result" extra, so
            // callers cannot tell that case from a cancel.
            intent.getIntExtra("result", 0)
        } else {
            0
        }
    }
}
