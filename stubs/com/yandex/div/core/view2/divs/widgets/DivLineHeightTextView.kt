// Stand-in for Yandex DivKit's text widget (not served): a plain TextView.
package com.yandex.div.core.view2.divs.widgets

import android.content.Context
import android.widget.TextView

open class DivLineHeightTextView(context: Context) : TextView(context)
