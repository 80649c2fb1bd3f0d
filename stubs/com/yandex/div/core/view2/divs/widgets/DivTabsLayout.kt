// Stand-in for Yandex DivKit's tabs widget (not served): a plain layout holding the tabs adapter.
package com.yandex.div.core.view2.divs.widgets

import android.content.Context
import android.widget.LinearLayout
import lib.page.core.DivTabsAdapter

open class DivTabsLayout(context: Context) : LinearLayout(context) {
    var divTabsAdapter: DivTabsAdapter? = null
}
