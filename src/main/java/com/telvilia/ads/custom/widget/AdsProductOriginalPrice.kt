/*
 * Shows the product's original price only when the model has a discount, so the price before the
 * markdown appears only beside one.
 */
package com.telvilia.ads.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.telvilia.ads.R
import lib.page.core.ChannelUtils
import lib.page.core.FlowKt

class AdsProductOriginalPrice @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    TextView(context, attrs, 0, R.style.AdsOriginalPriceTextView), AdsWidgetProduct {
    override var adsProductWidgetModel: AdsProductWidgetModel? = null
        set(value) {
            field = value
            // In the else branch, value is smart-cast to non-null, and a null orgPrice still
            // passes null to bindText and shows the view.
            if (value?.discount == null) ChannelUtils.hide(this) else {
                ChannelUtils.bindText(
                    this,
                    value.product.orgPrice?.let { FlowKt.formatPrice(context, it) }
                )
                ChannelUtils.show(this)
            }
        }
}
