package lib.page.core

import android.view.View
import android.widget.ScrollView

/** Scrolls scroll so that view, a child of its content, shows at the top. */
fun scrollToView(scroll: ScrollView, view: View) = scroll.smoothScrollTo(0, view.top)
