package lib.page.core

import android.app.Dialog
import android.content.Context

/**
 * Dialog shown over the lock screen and the intro.
 */
open class LockScreenDialog(context: Context) : Dialog(context) {
    interface Listener
}
