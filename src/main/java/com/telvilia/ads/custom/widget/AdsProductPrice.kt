/*
 * Shows the formatted product price, or takes the hide path when FlowKt.formatPrice returns null.
 */
package com.telvilia.ads.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.telvilia.ads.R
import lib.page.core.ChannelUtils
import lib.page.core.FlowKt

class AdsProductPrice @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextView(context, attrs, 0, R.style.AdsPriceTextView), AdsWidgetProduct {
    override var adsProductWidgetModel: AdsProductWidgetModel? = null
        set(value) {
            field = value
            // formatPrice is called even when the model or product is null, so the null-result
            // branch covers that case too.
            val sz = FlowKt.formatPrice(context, value?.product?.price)
            sz?.let {
                ChannelUtils.bindText(this, it)
                ChannelUtils.show(this)
            } ?: ChannelUtils.hide(this)
        }
}
