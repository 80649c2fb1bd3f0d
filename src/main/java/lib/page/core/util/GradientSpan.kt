/*
 * Paints spanned text with a two-color linear gradient shader in one of four directions, rebuilt
 * each time the span updates the paint.
 */
package lib.page.core.util

import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.TextPaint
import android.text.style.CharacterStyle

class GradientSpan(
    private val startColor: Int,
    private val endColor: Int,
    private val direction: Direction = Direction.LEFT_TO_RIGHT
) : CharacterStyle() {
    enum class Direction {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT, TOP_TO_BOTTOM, BOTTOM_TO_TOP
    }

    override fun updateDrawState(tp: TextPaint) {
        // The horizontal extent comes from a fixed sample string at the paint's current size, not
        // from the spanned text, and CLAMP keeps the end color beyond it.
        val width = tp.measureText("Testing Gradient")
        // Vertical gradients span the current font's ascent to descent.
        val height = tp.fontMetrics.descent - tp.fontMetrics.ascent
        val shader = when (direction) {
            Direction.LEFT_TO_RIGHT -> LinearGradient(0f, 0f, width, 0f, startColor, endColor, Shader.TileMode.CLAMP)
            Direction.RIGHT_TO_LEFT -> LinearGradient(width, 0f, 0f, 0f, startColor, endColor, Shader.TileMode.CLAMP)
            Direction.TOP_TO_BOTTOM -> LinearGradient(0f, 0f, 0f, height, startColor, endColor, Shader.TileMode.CLAMP)
            Direction.BOTTOM_TO_TOP -> LinearGradient(0f, height, 0f, 0f, startColor, endColor, Shader.TileMode.CLAMP)
        }
        tp.shader = shader
    }
}
