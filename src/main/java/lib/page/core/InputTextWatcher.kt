/*
 * Watches the unlock word dialog's input and logs it after each change; the other two callbacks do
 * nothing.
 */
package lib.page.core

import android.text.Editable
import android.text.TextWatcher
import lib.page.core.util.CLog

internal class InputTextWatcher(private val parent: UnlockWordDialog) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Reads the trimmed text from the dialog's field, not from the Editable passed in.
        CLog.d("edit_user_input afterTextChanged: " + parent.getEditUserInput().text.toString().trim())
    }
}
