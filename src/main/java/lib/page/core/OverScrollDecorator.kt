/*
 * Turns a target view into a drag-to-overscroll surface driven by three states: idle, drag and
 * bounce-back. onTouch passes ACTION_MOVE to the current state's onMove and ACTION_UP to its
 * onRelease, after deciding from VelocityTracker speed whether the release is a fling. The states
 * share touchData, startY, eventTime, velocity, cumulativeOffset and isFling. Every change goes
 * through setState, which calls enter with the previous state so enter can pass the from/to pair
 * to listener. A hold runnable posted on ACTION_DOWN, unless cancelled by movement or release
 * within the delay, drops a non-idle gesture back to idle and calls the overscroll action's
 * onMiddle.
 */
package lib.page.core

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Property
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.DecelerateInterpolator
import lib.page.core.util.CLog
import net.melsara.main.MagnifyContentFragment.OverscrollAction
import kotlin.math.abs
import kotlin.math.max

/**
 * Applies a drag and bounce-back over-scroll effect to the target view and reports
 * state changes to the [listener].
 */
abstract class OverScrollDecorator(
    target: ScrollViewOverScrollTarget,
    overscrollAction: OverscrollAction) :
    View.OnTouchListener {

    /**
     * The view is fetched through getView on each use and may be null, so calls on it are
     * null-safe.
     */
    private val target: OverScrollTarget = target

    /**
     * The Booleans from onMove and onRelease become onTouch's return value, which tells the view
     * whether the event was consumed.
     */
    interface OverScrollState {
        fun getState(): ViewDragState
        fun onRelease(): Boolean
        fun enter(previous: OverScrollState?)
        fun onMove(event: MotionEvent?): Boolean
    }

    /**
     * Class that holds data used per-touch event.
     */
    private class TouchData {
        /** Pointer ID of the primary [MotionEvent].  */
        var pointerId = 0

        /** Current view's translation offset of the primary [MotionEvent].  */
        var offset = 0f

        /** Whether drag direction is downward.  */
        var isDownward = false
    }

    /**
     * Offset values of a motion event, filled in by the target's offset tracker.
     */
    abstract class MotionAttributes {
        var offset = 0f
        var deltaOffset = 0f
        var isDownward = false
    }

    /**
     * Initial over-scroll state.
     *
     *
     * Processes following events:
     *
     *  * First `ACTION_MOVE` event: decides whether to start dragging.
     *
     */
    private inner class IdleState : OverScrollState {
        private val offsetTracker: VerticalOverScrollDecorator.OffsetTracker =
            VerticalOverScrollDecorator.OffsetTracker()

        override fun getState(): ViewDragState {
            return ViewDragState.STATE_IDLE
        }

        override fun enter(previous: OverScrollState?) {
            if (listener != null) {
                listener!!.onChanged(
                    if (previous != null) previous.getState() else ViewDragState.STATE_IDLE,
                    ViewDragState.STATE_IDLE
                )
            }
        }

        /**
         * Consumes the move only when the tracker accepts it and the target can still overscroll
         * in the tracked direction: canScrollDown for downward motion, canScrollUp for upward
         * motion. Otherwise it returns false and the view handles the event itself.
         */
        override fun onMove(event: MotionEvent?): Boolean {
            val view = target.getView()
            if (!offsetTracker.update(view, event, startY)) {
                return false
            }
            return if (target.canScrollDown() && offsetTracker.isDownward || target.canScrollUp() && !offsetTracker.isDownward) {
                // Pointer, starting offset and direction are stored before setState, because
                // DragState.enter picks its side from isDownward and later moves compare against
                // this offset.
                touchData.pointerId = event!!.getPointerId(0)
                touchData.offset = offsetTracker.offset
                touchData.isDownward = offsetTracker.isDownward
                setState(dragState)
                // Replays the same event into the drag state, so the first accepted move already
                // moves the view.
                dragState.onMove(event)
                true
            } else {
                false
            }
        }

        override fun onRelease(): Boolean {
            return false
        }
    }

    /**
     * Over-scroll state when the View srolling is done by drag.
     *
     *
     * Processes following events:
     *
     *  * Any `ACTION_MOVE` event: scales down and applies pointer offset to the view's
     * translation.
     *
     *  * `ACTION_UP` event: starts bounce-back.
     *
     */
    private inner class DragState : OverScrollState {
        /**
         * Movement that continues the starting direction is divided by 10 and reversing movement
         * by 1, so pulling further is stiff while pulling back is direct.
         */
        private val sameSideScale = 10f
        private val otherSideScale = 1f
        private val offsetTracker: VerticalOverScrollDecorator.OffsetTracker =
            VerticalOverScrollDecorator.OffsetTracker()
        var sideState: ViewDragState =
            ViewDragState.STATE_IDLE

        override fun enter(previous: OverScrollState?) {
            sideState =
                if (touchData.isDownward) ViewDragState.STATE_DRAG_START_SIDE else ViewDragState.STATE_DRAG_END_SIDE
            if (listener != null) {
                listener!!.onChanged(
                    if (previous != null) previous.getState() else ViewDragState.STATE_IDLE,
                    sideState
                )
            }
        }

        /**
         * @param event needs to be zeroed in case if offset direction changes.
         */
        override fun onMove(event: MotionEvent?): Boolean {
            // A null event or a different primary pointer ends the drag and starts bounce-back,
            // and the event still counts as consumed.
            if (event == null || touchData.pointerId != event.getPointerId(0)) {
                // finish dragging with the last tracked offset
                setState(bounceBackState)
                return true
            }
            val view = target.getView()
            if (!offsetTracker.update(view, event, startY)) {
                return true
            }
            val scale = if (offsetTracker.isDownward == touchData.isDownward) {
                sameSideScale
            } else {
                otherSideScale
            }
            // Example: tracker offset 100 and delta 40 in the starting direction give 40 / 10 = 4
            // and newOffset 104; the same delta against that direction gives 140.
            val deltaOffset = offsetTracker.deltaOffset / scale
            val newOffset = offsetTracker.offset + deltaOffset
            CLog.d("TRACE_0924", "newOffset -> " + newOffset)
            CLog.d("TRACE_0924", "deltaOffset -> " + deltaOffset)

            // check if motion direction changed
            if (touchData.isDownward && !offsetTracker.isDownward && newOffset <= touchData.offset ||
                !touchData.isDownward && offsetTracker.isDownward && newOffset >= touchData.offset) {
                // The view is put back at the start offset and the event's Y is moved to that same
                // value before going idle.
                CLog.d("TRACE_0924", "방향 바뀜")
                // zero-out delta-offset values
                view?.translationY = touchData.offset
                event.offsetLocation(0f, touchData.offset - event.getY(0))

                setState(idleState)
                return true
            }

            // don't allow to take over touch stream
            view?.parent?.requestDisallowInterceptTouchEvent(true)
            // Velocity is deltaOffset per millisecond since eventTime, the time of this gesture's
            // first move; a delta of 4 after 200 ms gives 0.02. When no time has elapsed, the
            // previous velocity is kept.
            val eventTimeDiff = event.eventTime - (eventTime ?: 0L)
            if (eventTimeDiff > 0) {
                velocity = deltaOffset / eventTimeDiff
            }

            CLog.e("OverScrollDecoratorHelper", "translationY before : ${view?.translationY}")
            // The view shows newOffset / 1.25 while cumulativeOffset keeps the full value, so a
            // newOffset of 130 meets the threshold with only 104 px of visible translation.
            view?.translationY = newOffset.div(1.25f)

            CLog.e("OverScrollDecoratorHelper", "translationY after  : ${view?.translationY}")
            cumulativeOffset = newOffset
            return true
        }

        /**
         * Returns false, so the ACTION_UP that ends a drag is not reported as consumed.
         */
        override fun onRelease(): Boolean {
            setState(bounceBackState) // start bouncing back
            return false
        }

        override fun getState(): ViewDragState {
            return sideState
        }
    }

    /**
     * Over-scroll state while the view bounces back.
     */
    private inner class BounceBackState : OverScrollState,
        Animator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener {
        /**
         * Used only for the velocity overshoot: duration works out to velocity / 2 ms and extra
         * travel to velocity squared / 4.
         */
        private val durationDivisor = -2f
        private val springFactor = -4f
        private val interpolator: DecelerateInterpolator = DecelerateInterpolator()
        private val animationParams: AnimationParams =
            VerticalOverScrollDecorator.VerticalAnimationParams()

        override fun enter(previous: OverScrollState?) {
            // returning to the start side from the drag always bounces back when dragMode is 0
            val forceBounceBack = dragMode == 0 &&
                    (if (previous != null) previous.getState() else null) == ViewDragState.STATE_DRAG_START_SIDE

            CLog.d("TRACE_0924", "isFling = $isFling || cumulativeOffset =  $cumulativeOffset")
            // When the offset is past 130 or the release is a fling, and bounce-back is not
            // forced, this branch only notifies listener of STATE_BOUNCE_BACK and starts no
            // animator.
            if ((abs(cumulativeOffset) >= overscrollThreshold || isFling) && !forceBounceBack) {
                if (listener != null) {
                    listener!!.onChanged(
                        if (previous != null) previous.getState() else ViewDragState.STATE_IDLE,
                        ViewDragState.STATE_BOUNCE_BACK
                    )
                }
            } else {
                CLog.d("TRACE_0924", "cumulativeOffset 30 안됨")
                val view = target.getView()
                // Start value and height come from the live view; with no view the earlier values
                // stay.
                if (view != null) {
                    animationParams.value = view.translationY
                    animationParams.height = view.height.toFloat()
                }
                // The overshoot runs only when the last velocity points the way the drag began:
                // negative for an upward drag, positive for a downward one.
                if (velocity != 0f && (velocity < 0 && !touchData.isDownward || velocity > 0 && touchData.isDownward)) {
                    var velocityAnimator: ObjectAnimator? = null
                    var bounceAnimator: ObjectAnimator? = null
                    // Example: velocity 2 gives v = -2, duration -2 / -2 = 1 ms and extra travel
                    // -2 * 2 / -4 = 1 px. Velocity -2 gives a negative duration, clamped to 0, and
                    // the same 1 px.
                    val v = -velocity
                    var d = v / durationDivisor
                    if (d < 0) d = 0f
                    var value = v * velocity / springFactor
                    value += animationParams.value
                    if (view != null) {
                        velocityAnimator = ObjectAnimator.ofFloat(
                            view,
                            animationParams.property, value
                        )
                        velocityAnimator.setDuration(d.toInt().toLong())
                        velocityAnimator.setInterpolator(interpolator)
                        velocityAnimator.addUpdateListener(this)
                    }
                    bounceAnimator = createAnimator(value)
                    val animatorSet = AnimatorSet()
                    // The listener is on the set, so its end callback fires once, after both
                    // animators.
                    animatorSet.playSequentially(velocityAnimator, bounceAnimator)
                    animatorSet.addListener(this)
                    animatorSet.start()
                } else {
                    val anim = createAnimator(animationParams.value)
                    anim.addListener(this)
                    anim.start()
                }
            }
            // Gesture-scoped values are cleared so the next first ACTION_MOVE records a fresh
            // startY and eventTime and cumulativeOffset starts from zero.
            isFling = false
            eventTime = null
            startY = null
            cumulativeOffset = 0f
        }

        /**
         * While bouncing, moves and releases are consumed and ignored.
         */
        override fun onMove(event: MotionEvent?): Boolean {
            return true
        }

        override fun onRelease(): Boolean {
            return true
        }

        override fun getState(): ViewDragState {
            return ViewDragState.STATE_BOUNCE_BACK
        }

        private fun createAnimator(value: Float): ObjectAnimator {
            val view = target.getView()
            // Duration is the share of view height travelled times 800 ms, floored at 200 ms.
            // Value 600 on a height of 1200 gives 400 ms; value 200 gives 133 ms, which is raised
            // to 200.
            val duration = (abs(value.toDouble()) / animationParams.height * 800).toFloat()
            // The animation ends at touchData.offset, the offset where the drag started.
            val anim = ObjectAnimator.ofFloat<View>(
                view,
                animationParams.property,
                touchData.offset
            )
            anim.setDuration(max(duration.toInt().toDouble(), 200.0).toLong())
            anim.setInterpolator(interpolator)
            anim.addUpdateListener(this)
            return anim
        }

        override fun onAnimationStart(animation: Animator) {}
        /**
         * Returns to idle once the single animator, or both animators of the set, finish.
         */
        override fun onAnimationEnd(animation: Animator) {
            setState(idleState)
        }

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationUpdate(animation: ValueAnimator) {}
    }

    private var velocityTracker: VelocityTracker? = null
    private val minFlingVelocity: Int
    private val maxFlingVelocity: Int
    private var isFling = false
    /**
     * Offset units per millisecond; kept across gestures until a drag move recomputes it.
     */
    private var velocity = 0f
    /**
     * Both are null until the first ACTION_MOVE of a gesture, and both are cleared on ACTION_DOWN
     * and in bounce-back enter.
     */
    protected var eventTime: Long? = null
    protected var startY: Float? = null
    /**
     * Full drag offset, compared with overscrollThreshold when bounce-back is entered.
     */
    private var cumulativeOffset = 0f
    private var downX = 0f
    private var downY = 0f
    private val touchData: TouchData = TouchData()
    private val overscrollThreshold = 130f
    /**
     * Arguments for View.canScrollVertically, where a positive value asks about scrolling toward
     * the bottom and a negative value toward the top.
     */
    private val scrollUpDirection = 1
    private val scrollDownDirection = -1
    /**
     * 0 makes a release from a start-side drag animate back whatever the offset or fling.
     */
    var dragMode = 0

    private val idleState: IdleState
    private val dragState: DragState
    private val bounceBackState: BounceBackState

    private var currentState: OverScrollState

    var listener: ChangeCallback? = null

    val handler: Handler
    /**
     * Hold delay is in ms; the slop is in px from the down point, and moving farther than the slop
     * on either axis cancels the hold runnable.
     */
    private val holdDelay: Long = 600
    val pointerSlop = 20
    private val holdRunnable: Runnable

    /**
     * currentState is updated before enter runs, and enter receives the old state so it can report
     * the transition.
     */
    fun setState(state: OverScrollState) {
        val h = currentState
        currentState = state
        state.enter(h)
    }

    /**
     * ACTION_DOWN and unhandled actions return false; moves and releases return what the current
     * state decides.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
        velocityTracker?.addMovement(event)
        val handler = this.handler
        val mRunnable = this.holdRunnable

        when (event.getAction()) {
            MotionEvent.ACTION_DOWN -> {
                Log.d("Velocity","ACTION_DOWN")
                downX = event.x
                downY = event.y
                startY = null
                eventTime = null
                handler.postDelayed(mRunnable, holdDelay)
            }
            MotionEvent.ACTION_MOVE -> {
                // Only the first move after a down sets these, which gives the gesture's reference
                // Y for the trackers and the base time for velocity.
                if (startY == null) {
                    startY = event.y
                }
                if (eventTime == null) {
                    eventTime = event.getEventTime()
                }
                Log.d("Velocity","ACTION_MOVE")
                val diffX = abs(event.x - downX)
                val diffY = abs(event.y - downY)
                if (diffX > pointerSlop || diffY > pointerSlop) {
                    handler.removeCallbacks(mRunnable)
                }

                return currentState.onMove(event)
            }
            MotionEvent.ACTION_UP -> {
                // Velocity in px per second, capped at the platform maximum.
                velocityTracker?.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                val velocityX: Float = velocityTracker?.getXVelocity()?:0f
                val velocityY: Float = velocityTracker?.yVelocity?:0f
                // A fling needs the minimum speed and a view that cannot scroll further that way:
                // an upward flick (negative Y) checks scrolling toward the bottom, a downward
                // flick checks toward the top.
                if (abs(velocityY) < minFlingVelocity) {
                    CLog.d("TRACE_0924", "속도가 최소 플링속도보다 낮음")
                    isFling = false
                }
                else if (velocityY < 0 && target.getView()?.canScrollVertically(scrollUpDirection) == true ||
                    velocityY > 0 && target.getView()?.canScrollVertically(scrollDownDirection) == true) {
                    isFling = false
                }
                else {
                    // 끝 혹은 스크롤 불가능한 상태
                    isFling = velocityY != 0f
                }
                Log.d("Velocity", "X velocity: $velocityX, Y velocity: $velocityY")
                Log.d("Velocity", "플링이야? = $isFling")

                velocityTracker?.clear()
                handler.removeCallbacks(mRunnable)
                return currentState.onRelease()
            }
        }
        return false
    }

    init {
        // Fling bounds from ViewConfiguration, scaled for the device.
        val mVelocityTrackerUtil = ViewConfiguration.get(target.scrollView.context)
        minFlingVelocity = mVelocityTrackerUtil.scaledMinimumFlingVelocity
        maxFlingVelocity = mVelocityTrackerUtil.scaledMaximumFlingVelocity
        // The states must exist before currentState can start at idle.
        idleState = IdleState()
        dragState = DragState()
        bounceBackState = BounceBackState()
        currentState = idleState
        target.getView()?.setOnTouchListener(this)
        target.getView()?.setOverScrollMode(View.OVER_SCROLL_NEVER)

        handler = Handler(Looper.getMainLooper())
        // runs after the hold delay unless the pointer moved or was released
        holdRunnable = Runnable {
            val view = target.getView()
            CLog.e("TRACE_0924", "run-HoldRunnable")
            if (currentState.getState() === ViewDragState.STATE_IDLE) return@Runnable // 아이들 상태면 패스

            CLog.e("ACTION_Runnable", "ongoing ACTION CLEAR !!")
            CLog.d("TRACE_0924", "LongClickRunnable!!")
            view?.parent?.requestDisallowInterceptTouchEvent(false)
            view?.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0f, 0f, 0))
            setState(idleState)
            overscrollAction.onMiddle()
        }
        currentState.getState()
    }

    /**
     * Bounce-back fills value and height from the view's current translation and size before
     * animating the given property.
     */
    abstract class AnimationParams {
        var property: Property<View, Float>? = null
        var value = 0f
        var height = 0f
    }
}
