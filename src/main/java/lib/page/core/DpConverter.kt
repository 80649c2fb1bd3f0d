package lib.page.core

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * Converts dp to pixels with the system display density, so no Context is needed.
 */
object DpConverter {
    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

    @JvmStatic
    fun dp(dp: Int): Int = dpToPx(dp)
}

val Int.dp: Int get() = DpConverter.dpToPx(this)

fun Int.toPx(): Int = DpConverter.dpToPx(this)

fun Int.dpToPx(): Int = DpConverter.dpToPx(this)
