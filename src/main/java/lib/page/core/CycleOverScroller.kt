package lib.page.core

import net.melsara.main.MagnifyContentFragment.OverscrollAction

/**
 * The over-scroll decorator of the magnified item: a drag past either end reports
 * [ViewDragState.STATE_OVER_SCROLLING] to the listener, a long hold calls [OverscrollAction.onMiddle].
 */
class CycleOverScroller(target: RecyclerDirection, overscrollAction: OverscrollAction) :
    OverScrollDecorator(target, overscrollAction) {

    fun setChangeOverScrollStateListener(listener: ChangeCallback?) {
        this.listener = listener
    }

    /** 0 (the first item) bounces a pull-down back instead of going to the previous item. */
    fun setDragDirection(mode: Int) {
        dragMode = mode
    }
}
