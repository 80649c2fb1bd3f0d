/*
 * Opens EditUserAffirmationActivity to edit an existing AffirmationItem, passed whole under the
 * "data" extra. It returns the integer "result" extra, or 0 when editing is cancelled.
 */
package net.melsara.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import net.melsara.data.AffirmationItem
import net.melsara.myAffirmation.EditUserAffirmationActivity

class MyAffirmationContract: ActivityResultContract<AffirmationItem,Int>(
) {
    override fun createIntent(context: Context, input: AffirmationItem): Intent {
        val intent = Intent(context, EditUserAffirmationActivity::class.java)
        // This putExtra call compiles only if AffirmationItem is Parcelable or Serializable, and
        // the overload picked decides how the item is carried.
        intent.putExtra("data",input)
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
