/*
 * Launches CategoryActivity, optionally telling it which category was clicked, and maps its reply
 * to the integer "result" extra. A cancelled or intent-less result gives 0.
 */
package net.melsara.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import lib.page.core.util.CLog
import net.melsara.category.CategoryActivity

class CategoryContract: ActivityResultContract<Int?,Int>(
) {
    override fun createIntent(context: Context, input: Int?): Intent {
        val intent = Intent(context, CategoryActivity::class.java)
        CLog.w("GHLEE_0212","categoryCode = $input")
        // A null code leaves the extra out, so CategoryActivity sees no "clickCategoryCode". For
        // example, input 1001 is stored as the Int extra 1001.
        if(input!=null){
            input!!.toInt()
            intent.putExtra("clickCategoryCode", input)
        }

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
