/*
 * Converts dp and sp sizes to pixels from the context's display metrics.
 */
@file:JvmName("UtilKt")

package net.melsara.ai.util

import android.content.Context
import android.util.TypedValue

fun dpToPx(dp: Float, context: Context): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        context.resources.displayMetrics
    )
}

/**
 * Truncates to Int, whereas dpToPx leaves rounding to callers.
 */
fun spToPx(sp: Float, context: Context): Int {
    return (sp * context.resources.displayMetrics.scaledDensity).toInt()
}
