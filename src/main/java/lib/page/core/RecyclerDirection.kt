package lib.page.core

import android.view.View

/** The magnified item's scroll view as the target of its [CycleOverScroller]. */
class RecyclerDirection(view: View) : ScrollViewOverScrollTarget(view)
