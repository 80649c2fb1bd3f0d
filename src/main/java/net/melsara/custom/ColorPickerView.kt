/*
 * Draws a hue ring around a swatch circle and lets the user pick a color by touching the ring.
 * onTouchEvent turns the touch into an angle around the center, and interpolateColor maps that
 * angle onto the gradient stops. The resulting color becomes the center fill, nowSelectColor and
 * the value passed to mListener. touchX and touchY, measured from the center, are shared by touch
 * handling, onDraw's handle and setInitClickPosition. The starting center color comes from the
 * THEME_COLOR preference.
 */
package net.melsara.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import lib.page.core.DpConverter
import lib.page.core.PrefsStore2

class ColorPickerView constructor(context: Context, attrs: AttributeSet?) :
    View(context, attrs, 0) {

    /**
     * The handle's offset from the wheel center; (0, 0) means no handle is drawn.
     */
    private var touchX = 0f
    private var touchY = 0f
    /**
     * onMeasure fixes the view at 252dp square from these two values.
     */
    private val halfWidth = DpConverter.dpToPx(126)
    private val halfHeight = DpConverter.dpToPx(126)
    private val centerRadius = DpConverter.dpToPx(28)
    private val handleRadius = DpConverter.dpToPx(15)
    private val handleInnerRadius = DpConverter.dpToPx(5)

    /**
     * The list starts and ends with red so the ring closes without a seam. Seven stops give six
     * equal hue segments.
     */
    private val gradientColors = intArrayOf(
        Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN,
        Color.GREEN, Color.YELLOW, Color.RED
    )

    /**
     * The gradient is centered at (0, 0), which works because onDraw moves the canvas origin to
     * the view center first. An 89dp stroke drawn at radius 126-44.5=81.5dp covers the band from
     * 37dp to 126dp from the center.
     */
    private val wheelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        val sweepGradient = SweepGradient(0f, 0f, gradientColors, null)
        shader = sweepGradient
        style = Paint.Style.STROKE
        strokeWidth = DpConverter.dpToPx(89).toFloat()
    }

    /**
     * Stays null until a stored color is loaded or a ring touch picks one.
     */
    var nowSelectColor : Int? = null

    /**
     * This must come after nowSelectColor. Property initializers run in declaration order, so
     * declaring nowSelectColor later would reset it to null. The TRANSPARENT fallback counts as no
     * stored color.
     */
    private val centerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = PrefsStore2.getInt( Color.TRANSPARENT, "THEME_COLOR")
        if(this.color != Color.TRANSPARENT){
            nowSelectColor = this.color
        }
    }
    // 선택된 색상을 전달하는 콜백
    var mListener: ((Int) -> Unit)? = null

    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#80ffffff")
    }

    private val handleDotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
    }

    /**
     * dragging is true for a gesture that began in the hole inside the ring; such a gesture never
     * changes the color.
     */
    private var centerTouched = false
    private var dragging = false

    override fun onDraw(canvas: Canvas) {
        val radius = halfWidth - (wheelPaint.strokeWidth * 0.5f)
        canvas.translate(halfWidth.toFloat(), halfWidth.toFloat())
        canvas.drawOval(RectF(-radius, -radius, radius, radius), wheelPaint)
        canvas.drawCircle(0f, 0f, centerRadius.toFloat(), centerPaint)
        // The handle is skipped only when both offsets are exactly zero.
        if (touchY != 0f || touchX != 0f) {
            canvas.drawCircle(touchX, touchY, handleRadius.toFloat(), handlePaint)
            canvas.drawCircle(touchX, touchY, handleInnerRadius.toFloat(), handleDotPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores the measure specs and always asks for 252dp by 252dp.
        setMeasuredDimension(2 * halfWidth, 2 * halfHeight)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The event is re-centered on the wheel using halfWidth and halfHeight.
        touchX = event.x - halfWidth
        touchY = event.y - halfHeight
        val distance = Math.hypot(touchX.toDouble(), touchY.toDouble())
        // "Center" means within 126-89=37dp of the middle, which is the hole inside the ring.
        // Every farther point counts as the ring, including the square's corners outside it.
        val isInCenter = distance <= halfWidth - (DpConverter.dpToPx(89) * 1.0f)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                dragging = isInCenter
                if (isInCenter) {
                    centerTouched = true
                    if (centerTouched != isInCenter) {
                        centerTouched = isInCenter
                        invalidate()
                    }
                } else {
                    // atan2 gives -π..π; dividing by 2π gives -0.5..0.5, and negative values are
                    // shifted into 0..1. A touch straight below the center gives π/2, so 0.25,
                    // which is halfway between MAGENTA and BLUE. Screen y points down, so the
                    // angle grows clockwise, the same way the sweep gradient runs.
                    val angle = Math.atan2(touchY.toDouble(), touchX.toDouble()).toFloat() / 6.283185f
                    centerPaint.color = interpolateColor(if (angle < 0) angle + 1 else angle, gradientColors)
                    nowSelectColor  = centerPaint.color
                    invalidate()
                }
                // The listener hears the current center color on every down event, even one inside
                // the hole.
                mListener?.invoke(centerPaint.color)
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragging) {
                    // During a center drag, only crossing the hole's edge triggers a redraw and a
                    // callback, and the color stays the same.
                    if (centerTouched != isInCenter) {
                        centerTouched = isInCenter
                        invalidate()
                        mListener?.invoke(centerPaint.color)
                    }
                } else {
                    // Moving into the hole keeps the last color but still redraws, so the handle
                    // follows the finger.
                    if (!isInCenter) {
                        val angle = Math.atan2(touchY.toDouble(), touchX.toDouble()).toFloat() / 6.283185f
                        centerPaint.color = interpolateColor(if (angle < 0) angle + 1 else angle, gradientColors)
                        nowSelectColor  = centerPaint.color
                        mListener?.invoke(centerPaint.color)
                    }
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP -> {
                if (dragging) {
                    dragging = false
                    invalidate()
                }
            }
        }
        // Returning true keeps the later events of the gesture coming to this view.
        return true
    }

     /**
      * Samples 1001 points from 0 to 1 in steps of 0.001. The sequence is lazy, so it stops at the
      * first point whose red, green and blue each lie within 2 of the target; alpha is ignored.
      * The handle goes on the ring's middle radius at that angle, so Color.RED matches at i=0 and
      * lands 81.5dp right of the center. A color with no match, such as gray, leaves the handle
      * where it was. The method changes neither centerPaint nor nowSelectColor, and it does not
      * call invalidate.
      */
     fun setInitClickPosition(color : Int) {
         val iterations = 1000

         val result = (0..iterations).asSequence()
             .map { i ->
                 val interpolationFactor = i.toFloat() / iterations
                 val interpolatedColor = interpolateColor(interpolationFactor, gradientColors)
                 if (Math.abs(Color.red(interpolatedColor) - Color.red(color)) <= 2 &&
                     Math.abs(Color.green(interpolatedColor) - Color.green(color)) <= 2 &&
                     Math.abs(Color.blue(interpolatedColor) - Color.blue(color)) <= 2) {
                     val angle = 2 * PI * interpolationFactor
                     val radius = halfWidth - (wheelPaint.strokeWidth * 0.5f)
                     val x = (radius * cos(angle)).toFloat()
                     val y = (radius * sin(angle)).toFloat()
                     Pair(x, y)
                 } else {
                     null
                 }
             }
             .firstOrNull { it != null }

         result?.let {
             val (x, y) = it
             touchX = x
             touchY = y
             Log.d("ColorPicker", "Color found at x=$touchX, y=$touchY")
         } ?: run {
             Log.d("ColorPicker", "Color not found in gradient")
         }
     }

    companion object {
        /**
         * Values at or below 0 and at or above 1 return the end colors, so colorIndex+1 stays in
         * range. For example, 0.25 over seven stops scales to 1.5, which gives index 1 and
         * fraction 0.5. Between MAGENTA and BLUE, red becomes 255+round(-127.5)=128, so the result
         * is (255, 128, 0, 255).
         */
        fun interpolateColor(value: Float, colors: IntArray): Int {
            if (value <= 0f) {
                return colors[0]
            }
            if (value >= 1f) {
                return colors.last()
            }

            var scaledValue = value * (colors.size - 1)
            val colorIndex = scaledValue.toInt()
            scaledValue -= colorIndex

            val color1 = colors[colorIndex]
            val color2 = colors[colorIndex + 1]

            val a = Color.alpha(color1) + Math.round(scaledValue * (Color.alpha(color2) - Color.alpha(color1)))
            val r = Color.red(color1) + Math.round(scaledValue * (Color.red(color2) - Color.red(color1)))
            val g = Color.green(color1) + Math.round(scaledValue * (Color.green(color2) - Color.green(color1)))
            val b = Color.blue(color1) + Math.round(scaledValue * (Color.blue(color2) - Color.blue(color1)))

            return Color.argb(a, r, g, b)
        }
    }
}
