// Stand-in for Yandex DivKit's ellipsizing text widget (not served): a plain TextView.
package com.yandex.div.internal.widget

import android.content.Context
import android.widget.TextView

open class EllipsizedTextView(context: Context) : TextView(context)
