/*
 * Draws a TextPainter's text around the center of its bounds, shifted by the style's offsets. It
 * sizes itself from the measured text width, the style height and the absolute offsets.
 */
package lib.page.core

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import kotlin.math.abs

class TextBadgeDrawable(
    private val style: TextStyle
) : Drawable() {

    private val textPainter: TextPainter = TextPainter(style)
    private val bounds = RectF()

    override fun draw(canvas: Canvas) {
        // One RectF is reused across draws so no rectangle is allocated per frame.
        bounds.set(getBounds())
        val centerX = bounds.centerX()
        val centerY = bounds.centerY()
        textPainter.text?.let {
            // Nothing is drawn when the painter has no text. For bounds 0..100 and a textWidth of
            // 20, x is 50 - 20 = 30 plus offsetX, which centers text 40 wide. The y baseline is
            // the center plus textHeight plus offsetY.
            canvas.drawText(
                it,
                centerX - textPainter.textWidth + style.offsetX,
                centerY + textPainter.textHeight + style.offsetY,
                textPainter.paint
            )
        }
    }

    /**
     * Always reports translucent; alpha and color filter are ignored.
     */
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun getIntrinsicHeight(): Int {
        // For example, a height of 12 and an offsetY of -3 give 15, so the offset grows the size
        // in either direction.
        return (style.height + abs(style.offsetY)).toInt()
    }

    override fun getIntrinsicWidth(): Int {
        // Width comes from the measured text (textWidth is half of it), plus the absolute
        // horizontal offset.
        return (textPainter.textWidth * 2 + abs(style.offsetX)).toInt()
    }
}
