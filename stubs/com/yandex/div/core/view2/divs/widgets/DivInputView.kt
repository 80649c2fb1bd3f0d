// Stand-in for Yandex DivKit's input widget (not served): a plain EditText.
package com.yandex.div.core.view2.divs.widgets

import android.content.Context
import android.widget.EditText

open class DivInputView(context: Context) : EditText(context)
