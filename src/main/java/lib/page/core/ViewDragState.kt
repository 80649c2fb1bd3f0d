package lib.page.core

/**
 * The drag state of a view.
 */
enum class ViewDragState {
    /**
     * The view is not being dragged.
     */
    STATE_IDLE,

    /**
     * The view is being dragged from the start side.
     */
    STATE_DRAG_START_SIDE,

    /**
     * The view is being dragged from the end side.
     */
    STATE_DRAG_END_SIDE,

    /**
     * The view is bouncing back.
     */
    STATE_BOUNCE_BACK;

    companion object {
        /**
         * The bounce-back state as the listener is told of it when a drag passed the threshold or
         * flung: the view is over-scrolled and a swipe is due.
         */
        @JvmField
        val STATE_OVER_SCROLLING = STATE_BOUNCE_BACK
    }
}
