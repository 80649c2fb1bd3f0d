/*
 * Opens ThemeActivity and turns its reply into the integer "result" extra, or 0 when it is
 * cancelled or returns no intent.
 */
package net.melsara.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import net.melsara.category.theme.ThemeActivity

class CallThemeColorContract: ActivityResultContract<Int?,Int>(

) {
    override fun createIntent(context: Context, input: Int?): Intent {
        val intent = Intent(context, ThemeActivity::class.java)
        // REORDER_TO_FRONT moves an already running ThemeActivity to the top of the task instead
        // of creating a second copy, so existing screen state is kept.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Int {
        return if (resultCode == Activity.RESULT_OK && intent != null) {
            intent.getIntExtra("result", 0)
        } else {
            0
        }
    }
}
