package lib.page.core

import android.content.Context
import java.text.NumberFormat

/** Price and discount texts of the product ad widgets. */
object FlowKt {
    /** "12,300원" for 12300; null for a missing price. */
    @JvmStatic
    fun formatPrice(context: Context, price: Long?): String? =
        price?.let { context.getString(R.string.ads_price_format, NumberFormat.getIntegerInstance().format(it)) }

    /** "25%" for 25. */
    @JvmStatic
    fun formatDiscount(discount: Int, context: Context): String =
        context.getString(R.string.ads_discount_format, discount)
}
