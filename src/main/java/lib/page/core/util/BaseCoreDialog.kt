/*
 * An open base for plain dialogs, adding nothing to Dialog itself.
 */
package lib.page.core.util

import android.app.Dialog
import android.content.Context

open class BaseCoreDialog(context: Context) : Dialog(context)
