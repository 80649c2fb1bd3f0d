/*
 * Launches GalleryPickerActivity, optionally limited by a "count" extra. On success it hands back
 * the whole reply intent, so the caller reads whatever the picker placed in it.
 */
package net.melsara.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import lib.page.core.gallery.GalleryPickerActivity

class GalleryPickerContract: ActivityResultContract<Int?, Intent?>(){
    override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
        // Null signals a cancel or a missing intent, so callers must check it before reading
        // extras.
        return if (resultCode == Activity.RESULT_OK && intent != null) {
            intent
        } else {
            null
        }
    }

    override fun createIntent(context: Context, input: Int?): Intent {
        val intent = Intent(context, GalleryPickerActivity::class.java)
        // With a null input no "count" extra is set at all.
        input?.let {
            intent.putExtra("count", it)
        }
        return intent
    }
}
