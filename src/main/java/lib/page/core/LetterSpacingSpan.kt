/*
 * Span that applies one fixed letter spacing to the paint both when text is measured and when it
 * is drawn.
 */
package lib.page.core

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

public class LetterSpacingSpan(val letterSpacing: Float) : MetricAffectingSpan() {
    override fun updateDrawState(paint: TextPaint) {
        paint.letterSpacing = letterSpacing
    }

    override fun updateMeasureState(paint: TextPaint) {
        paint.letterSpacing = letterSpacing
    }
}
