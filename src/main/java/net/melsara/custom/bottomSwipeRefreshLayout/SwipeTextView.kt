/*
 * Draws a pill-shaped swipe prompt. onDraw paints a white rounded background, with an extra
 * colored outer ring when isFull is set, then restyles the view and sets a prompt chosen by
 * mDirection before TextView draws the text on top. changeFullState and setDirection only store
 * state and invalidate, so their effect shows on the next draw. View animation start and end are
 * forwarded to the listener given to setAnimationListener.
 */
package net.melsara.custom.bottomSwipeRefreshLayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.animation.Animation

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import lib.page.core.SwipeDirection
import lib.page.core.util.CLog
import lib.page.core.util.UiUtil

import net.melsara.R

class SwipeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val Y_OFFSET = 1.75f
    private val SHADOW_RADIUS = 3.5f
    private var X_OFFSET = 0f
    private val SHADOW_ELEVATION = 4

    private val KEY_SHADOW_COLOR = 0x1E000000
    private val FILL_SHADOW_COLOR = 0x3D000000

    private val fullBackgroundPaint = Paint().apply {
        color = Color.parseColor("#8C87FB")
        style = Paint.Style.FILL
    }
    /**
     * White fill with a shadow layer of blur UiUtil.getPixel(1) and zero offset, so the shadow
     * spreads evenly around the pill.
     */
    private val backgroundPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        setShadowLayer(UiUtil.getPixel(1).toFloat(), 0f, 0f, Color.parseColor("#19000000"))
    }

    private val shadowPaint = Paint().apply {
        color = Color.parseColor("#19000000")
        style = Paint.Style.STROKE
    }

    var isFull = false;

    /**
     * Invalidates only when the value changes, so repeated calls with the same state cause no
     * redraw.
     */
    fun changeFullState(isFull: Boolean) {
        if (isFull != this.isFull) {
            this.isFull = isFull
            invalidate()
        }
    }

    private var mListener: Animation.AnimationListener? = null
    private var mShadowRadius = 0

    private fun elevationSupported(): Boolean {
        return true
    }

    /**
     * Notifies mListener after the superclass has run, passing the view's current animation;
     * onAnimationStart below does the same.
     */
    public override fun onAnimationEnd() {
        super.onAnimationEnd()
        if (mListener != null && mListener != null) {
            mListener!!.onAnimationEnd(animation)
        }
    }

    /**
     * @param mListener the listener to notify of animation state changes.
     */
    fun setAnimationListener(mListener: Animation.AnimationListener?) {
        this.mListener = mListener
    }

    public override fun onAnimationStart() {
        super.onAnimationStart()
        if (mListener != null && mListener != null) {
            mListener!!.onAnimationStart(animation)
        }
    }

    var mDirection: SwipeDirection = SwipeDirection.BOTTOM

    fun setDirection(d: SwipeDirection) {
        CLog.d("JDOE", "setDirection")
        mDirection = d
        invalidate()
    }

    public override fun onDraw(canvas: Canvas) {
        val density = context.resources.displayMetrics.density
        val radius = UiUtil.getPixel(2);

        // In the full state the white pill is inset by radius on every side with a slightly
        // smaller corner radius (51 against 53), leaving a ring of fullBackgroundPaint visible
        // around it.
        if (isFull) {
            canvas.drawRoundRect(0f, 0f, this.width.toFloat(), this.height.toFloat(), UiUtil.getPixel(53).toFloat(), UiUtil.getPixel(53).toFloat(), fullBackgroundPaint)
            canvas.drawRoundRect(radius.toFloat(), radius.toFloat(), this.width.toFloat() - radius, this.height.toFloat() - radius, UiUtil.getPixel(51).toFloat(), UiUtil.getPixel(51).toFloat(), backgroundPaint)
        } else {
            canvas.drawRoundRect(0f, 0f, this.width.toFloat(), this.height.toFloat(), UiUtil.getPixel(53).toFloat(), UiUtil.getPixel(53).toFloat(), backgroundPaint)
        }



        // Text size, spacing, padding, the leading arrow icon and the font are reapplied on every
        // draw rather than once at construction.
        setTextSize(16f)
        setLineSpacing(16.0f, 1.0f);
        setPadding(UiUtil.getPixel(22), UiUtil.getPixel(14), UiUtil.getPixel(27), UiUtil.getPixel(14))
        setTextColor(Color.parseColor("#000000"))
        setLetterSpacing(-0.03f)
        setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_arrow_up), null, null, null)
        setTypeface(ResourcesCompat.getFont(context, R.font.pretendard_bold));


        // TOP shows the previous-comment prompt, and BOTTOM and any other direction show the
        // default one. A trailing space is appended and the first occurrence of the find string is
        // colored, so that string must occur in the prompt, or the -1 from indexOf makes setSpan
        // throw.
        when (mDirection) {
            SwipeDirection.TOP -> {
                var text = context.resources.getString(R.string.str_swipe_comment_previous) + " ";
                val searchText = context.resources.getString(R.string.str_swipe_find_previous);
                val spannable = SpannableString(text);
                val colorSpan = ForegroundColorSpan(Color.parseColor("#8c87fb"));
                spannable.setSpan(colorSpan, text.indexOf(searchText), text.indexOf(searchText) + searchText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setText(spannable);
            }
            else -> {
                var text = context.resources.getString(R.string.str_swipe_comment) + " ";
                val searchText = context.resources.getString(R.string.str_swipe_find);
                val spannable = SpannableString(text);
                val colorSpan = ForegroundColorSpan(Color.parseColor("#8c87fb"));
                spannable.setSpan(colorSpan, text.indexOf(searchText), text.indexOf(searchText) + searchText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setText(spannable);
            }
        }
        // Called last so the text and compound drawable paint over the backgrounds drawn above.
        super.onDraw(canvas)
    }

}
