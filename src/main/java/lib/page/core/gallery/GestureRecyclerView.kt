/*
 * A RecyclerView that lets an optional GestureDetector take touches before its children and turns
 * pinch gestures into changes of the grid's column count. The scale listener casts layoutManager
 * to GridLayoutManager without a check, so this view needs a grid layout manager. onScaleBegin
 * records the column count at the start of a pinch, and onScale keeps every change within one
 * column of that count and within 2 to 5 columns.
 */
package lib.page.core.gallery

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import lib.page.core.util.CLog

open class GestureRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    /**
     * 手势监听
     */
    var detector: GestureDetector? = null
    /**
     * 缩放比例
     */
    private var mScaleFactor = 2f
    /**
     * 缩放手势监听器
     */
    private val scaleListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Spreading fingers (factor above 1) removes a column and pinching adds one. Example:
            // a pinch starting at 3 columns can go to 2 or 4; at 2, further spreading computes 1
            // and is clamped to 2, and from 4 a step to 5 is rejected because 5 is two away from
            // 3.
            var sizeIndex = (layoutManager as GridLayoutManager).spanCount
            if (detector.scaleFactor > 1) {
                sizeIndex -= 1
            } else if (detector.scaleFactor < 1) {
                sizeIndex += 1
            }
            if (sizeIndex >= 2) {
                if (sizeIndex > 5) {
                    sizeIndex = 5
                }
            } else {
                sizeIndex = 2
            }
            if ((abs((sizeIndex - startSpanCount).toDouble()) <= 1) && ((layoutManager as GridLayoutManager).spanCount != sizeIndex)) {
                (this@GestureRecyclerView.layoutManager as GridLayoutManager).spanCount = sizeIndex
            }
            return true
        }

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            // This snapshot is what limits a single pinch to one column of change.
            startSpanCount = (layoutManager as GridLayoutManager).spanCount
            CLog.w("set StartSpan : $startSpanCount")
            return super.onScaleBegin(detector)
        }
    }
    /**
     * 缩放手势
     */
    val mScaleDetector = ScaleGestureDetector(context, scaleListener)
    /**
     * 已经布局在屏幕上的每行数据条数
     */
    var startSpanCount = 3

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // When the detector reports it handled the event, intercepting keeps the event from
        // reaching child views.
        if (detector != null && detector!!.onTouchEvent(ev)) {
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // The scale detector's result is ignored so ordinary scrolling still runs alongside a
        // pinch.
        mScaleDetector.onTouchEvent(ev)
        return super.onTouchEvent(ev)
    }
}
