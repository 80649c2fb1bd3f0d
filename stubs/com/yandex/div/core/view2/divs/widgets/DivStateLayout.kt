// Stand-in for Yandex DivKit's state widget (not served): a plain frame.
package com.yandex.div.core.view2.divs.widgets

import android.content.Context
import android.widget.FrameLayout

open class DivStateLayout(context: Context) : FrameLayout(context)
