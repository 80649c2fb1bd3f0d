/*
 * Collapses a TextView longer than readMoreMaxLine lines into a trimmed prefix, a colored
 * read-more label and a tinted arrow icon. Each setText posts setupReadMore, either right away
 * when the view is laid out or after the next layout change, so the layout it measures matches the
 * new text. setupReadMore saves originalText, uses getAdjustCutCount to trim the last kept line
 * until the label and icon fit, and sets the result as collapseText. The pass that this setText
 * schedules then stops, because the text equals collapseText. onMoreLayountListener receives true
 * on collapsing and false when other text needs no collapsing.
 */
package net.melsara.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat

import lib.page.core.PathUtils
import lib.page.core.ResultProvider
import lib.page.core.Transform1
import lib.page.core.util.CLog
import lib.page.core.util.UiUtil

import net.melsara.R
import net.melsara.ThemeColors

class ReadMoreTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    companion object {
        private const val DEFAULT_MAX_LINE = 8
    }

    interface ChangeListener {

    }

    private var readMoreMaxLine: Int = DEFAULT_MAX_LINE
    private var readMoreText: String = ".. ${context.getString(R.string.str_read_more)}"
    private var readMoreColor: Int = ThemeColors.getBgThemeTagColor(context)
    private var originalText: CharSequence = ""
    /**
     * Output of the last collapse; setupReadMore compares the current text against it to recognise
     * its own result and stop there.
     */
    private var collapseText: CharSequence = ""
    var moreMode: Boolean = false
    var cutIdx: Int = 0
    var onClickListener: ResultProvider<Unit>? = null
    var onMoreLayountListener: Transform1<Boolean, Unit>? = null
    var changeListener: ChangeListener?
        get() = null
        set(value) {
        }


    /**
     * Draws its drawable vertically centered on the surrounding text; the width it reports is
     * bounds.right, so the bounds must start at 0, as setupReadMore sets them.
     */
    class ReadMoreIconSpan(drawable: Drawable) : ImageSpan(drawable) {

        override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            val b = getDrawable()
            canvas.save()

            // centers the icon vertically on the text line
            val fm = paint.fontMetricsInt
            // y is the baseline: adding descent and subtracting half the font height gives the
            // text center, and subtracting half the drawable height gives the drawable's top. With
            // ascent -30, descent 10 and a 24 px icon: y + 10 - 20 - 12 = y - 22.
            val transY = y + 0 + fm.descent - (fm.descent - fm.ascent) / 2 - (b.bounds.bottom - b.bounds.top) / 2
            canvas.translate(x, transY.toFloat())
            b.draw(canvas)
            canvas.restore()
        }

        override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
            val d = drawable
            val rect = d.getBounds()

            // When line metrics are requested, they are reset to the icon height around the font
            // center: ascent -30, descent 10 and a 24 px icon give centerY -10, ascent and top
            // -22, descent and bottom 2.
            if (fm != null) {
                val pfm = paint.getFontMetricsInt()
                val fontHeight = pfm.descent - pfm.ascent
                val drHeight = rect.bottom - rect.top
                val centerY: Int = pfm.ascent + fontHeight / 2
                fm.ascent = centerY - drHeight / 2
                fm.top = fm.ascent
                fm.descent = centerY + drHeight / 2
                fm.bottom = fm.descent
            }
            return rect.right
        }
    }

    init {
        setupAttributes(context, attrs, defStyleAttr)
    }

    /**
     * setText reloads readMoreColor from ThemeColors before each pass, so a color set here is
     * replaced by the next setText call.
     */
    fun setMoreTextColor(readMoreColor: Int) {
        this.readMoreColor = readMoreColor
    }

    fun setReadMoreText(input: String) {
    }

    private fun setupAttributes(context: Context, attrs: AttributeSet?, defStyle: Int) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ReadMoreTextView, defStyle, 0)
        readMoreText =
            typedArray.getString(R.styleable.ReadMoreTextView_readMoreText)?.let { ".. $it" } ?: readMoreText
        typedArray.recycle()

        CLog.d("JDOE", "readMoreText ${readMoreText}")
    }

    private fun tintDrawable(drawable: Drawable, color: Int): Drawable {
        val wrappedDrawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(wrappedDrawable, color)
        return wrappedDrawable
    }

    private fun needSkipSetupReadMore(): Boolean {
        // nothing to collapse when hidden, short enough, empty or already collapsed
        return visibility == View.INVISIBLE || lineCount <= readMoreMaxLine || text == null || text == collapseText
    }

    /**
     * Returns how many trailing characters the last kept line must lose so that it plus
     * readMoreText fits the view width minus iconWidth minus UiUtil.getPixel(72). Needs a current
     * layout and a readMoreMaxLine of at least 2.
     */
    private fun getAdjustCutCount(readMoreMaxLine: Int, readMoreText: String, iconWidth: Int): Int {
        val lastLineStart = layout.getLineVisibleEnd(readMoreMaxLine - 2) + 1
        val lastLineEnd = layout.getLineVisibleEnd(readMoreMaxLine - 1)
        val subtext = text.subSequence(lastLineStart, lastLineEnd)
        val str = subtext.toString()
        val r: Rect = Rect()
        paint.getTextBounds(str, 0, str.length, r)
        var i = -1
        // Drops one more character each round until the label fits or i reaches the line length,
        // so the result never exceeds str.length; a 30-character line that fits after losing 5
        // returns 5.
        do {
            i++
            val text = PathUtils.concat(str.substring(0, (str.length - i)), readMoreText)
            paint.getTextBounds(text, 0, text.length, r)
        } while (r.width() > this.width - iconWidth - UiUtil.getPixel(72) && i < str.length)
        return i
    }

    internal fun setupReadMore() {
        if (needSkipSetupReadMore()) {
            // The collapsed text's own pass also lands here; skipping the false callback for it
            // keeps the collapsed state reported to the listener.
            if (text != collapseText) onMoreLayountListener?.invoke(false)
            return
        }

        CLog.d("JDOE", "adjustCutCount originalText")
        originalText = text

        moreMode = true
        onMoreLayountListener?.invoke(true)
        val drawable = ContextCompat.getDrawable(context, R.drawable.button_next_icon)
        val themeIdx = ThemeColors.themeIdx
        val color: Int = ThemeColors.getBgThemeTagColor(context)
        val detailDrawable = if (drawable != null) tintDrawable(drawable, color) else null
        detailDrawable?.setBounds(
            0,
            0,
            drawable?.intrinsicWidth ?: 0,
            drawable?.intrinsicHeight ?: 0
        )


        val span = detailDrawable?.let { ReadMoreIconSpan(it) }

        val spannable = SpannableString(" ")
        spannable.setSpan(span, 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)



        val adjustCutCount = getAdjustCutCount(readMoreMaxLine, readMoreText, drawable?.intrinsicWidth ?: 0)
        val cutCount = layout.getLineVisibleEnd(readMoreMaxLine - 1)
        CLog.d("JDOE", "adjustCutCount ${adjustCutCount}")
        // Cuts at the visible end of the last allowed line, minus one, minus the trimmed count: an
        // eighth line ending at 400 with 5 trimmed gives 394, keeping characters 0 to 393.
        cutIdx = cutCount - 1 - adjustCutCount
        val newText = originalText.subSequence(0, cutCount - 1 - adjustCutCount).toString()


        val ssBuilder = SpannableStringBuilder()
        ssBuilder.append(newText)


        val readmoreSpan = ForegroundColorSpan(readMoreColor)
        var start = ssBuilder.length
        ssBuilder.append(readMoreText)
        // Inclusive-exclusive, so the color covers only the label and not the icon space appended
        // next.
        ssBuilder.setSpan(readmoreSpan, start, ssBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        ssBuilder.append(spannable)
        collapseText = SpannedString(ssBuilder)
        setText(collapseText)
    }

    /**
     * Both branches refresh readMoreColor and post setupReadMore so it runs against the laid-out
     * new text; the layout listener removes itself first, so it fires only once per setText.
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        if (ViewCompat.isLaidOut(this) && !this.isLayoutRequested) {
            val themeIdx = ThemeColors.themeIdx
            readMoreColor = ThemeColors.getBgThemeTagColor(context)
            post { setupReadMore() }
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    v.removeOnLayoutChangeListener(this)
                    val themeIdx = ThemeColors.themeIdx
                    readMoreColor = ThemeColors.getBgThemeTagColor(context)
                    post { setupReadMore() }
                }
            })
        }
    }
}
