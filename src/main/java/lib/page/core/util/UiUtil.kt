package lib.page.core.util

import java.text.DecimalFormat
import lib.page.core.DpConverter

object UiUtil {
    /** dp to pixels, as DpConverter.dpToPx. */
    @JvmStatic
    fun getPixel(dp: Int): Int = DpConverter.dpToPx(dp)

    /** A count with grouping separators, e.g. 12345 gives "12,345". */
    @JvmStatic
    fun getDecimal(value: Int): String = DecimalFormat("#,###").format(value)
}
