/*
 * Saves categories on the IO dispatcher, then returns RESULT_OK with extra "result" set to 1 and
 * closes the activity.
 */
package net.melsara.category

import android.app.Activity
import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun clickSaveAndFinish(activity: CategoryActivity) {
    // withContext suspends until saving completes, so the result is set only after the save
    // returns.
    withContext(Dispatchers.IO) {
        activity.viewModel.saveCategorys()
    }

    val intent = Intent().apply {
        putExtra("result", 1)
    }

    activity.setResult(Activity.RESULT_OK, intent)
    activity.finish()
}
