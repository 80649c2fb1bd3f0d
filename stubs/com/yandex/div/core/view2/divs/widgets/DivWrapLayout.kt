// Stand-in for Yandex DivKit's wrap container widget (not served): a plain LinearLayout that keeps
// which separators it shows (LinearLayout's SHOW_DIVIDER_* flags).
package com.yandex.div.core.view2.divs.widgets

import android.content.Context
import android.widget.LinearLayout

open class DivWrapLayout(context: Context) : LinearLayout(context) {
    var showSeparators: Int
        get() = showDividers
        set(value) { showDividers = value }
}
