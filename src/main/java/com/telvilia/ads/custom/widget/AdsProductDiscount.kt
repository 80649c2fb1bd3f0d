/*
 * Shows the model's discount percentage as text produced by FlowKt.formatDiscount.
 */
package com.telvilia.ads.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.telvilia.ads.R
import lib.page.core.ChannelUtils
import lib.page.core.FlowKt

class AdsProductDiscount @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    TextView(context, attrs, 0, R.style.AdsDiscountTextView), AdsWidgetProduct {
    override var adsProductWidgetModel: AdsProductWidgetModel? = null
        set(value) {
            field = value
            // With no model or a null discount, null goes to bindText, and formatDiscount is not
            // called.
            ChannelUtils.bindText(
                this,
                value?.discount?.let { FlowKt.formatDiscount(it, context) }
            )
        }
}
