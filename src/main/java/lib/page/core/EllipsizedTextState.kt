/*
 * Holds a text view together with its ellipsized flag and optional listener.
 */
package lib.page.core

import com.yandex.div.internal.widget.EllipsizedTextView

class EllipsizedTextState(textView: EllipsizedTextView) {
    val textView: EllipsizedTextView = textView
    var ellipsized: Boolean = false
    var listener: EllipsizeListener? = null
}
