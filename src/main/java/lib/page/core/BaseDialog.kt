/*
 * A plain Dialog base that adds no behaviour of its own.
 */
package lib.page.core

import android.app.Dialog
import android.content.Context

open class BaseDialog(context: Context) : Dialog(context)
