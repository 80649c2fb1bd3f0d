/*
 * Starts EditBGActivity with the given string under the "data" extra. Its reply becomes the
 * integer "result" extra, or 0 for a cancelled or intent-less result.
 */
package net.melsara.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import net.melsara.setting.background.EditBGActivity

class EditBGContract: ActivityResultContract<String,Int>(
) {
    override fun createIntent(context: Context, input: String): Intent {
        val intent = Intent(context, EditBGActivity::class.java)
        intent.putExtra("data",input)
        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Int {
        // Only RESULT_OK together with a non-null intent reads the extra; every other outcome
        // collapses to 0.
        return if (resultCode == Activity.RESULT_OK && intent != null) {
            intent.getIntExtra("result", 0)
        } else {
            0
        }
    }
}
