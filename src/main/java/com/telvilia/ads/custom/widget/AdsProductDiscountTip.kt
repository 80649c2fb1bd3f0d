/*
 * Shows or hides its styled text depending on whether the assigned model has a discount, and never
 * changes the text.
 */
package com.telvilia.ads.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.telvilia.ads.R
import lib.page.core.ChannelUtils

class AdsProductDiscountTip @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextView(context, attrs, 0, R.style.AdsDiscountTipTextView), AdsWidgetProduct {

    override var adsProductWidgetModel: AdsProductWidgetModel? = null
        set(value) {
            field = value
            // A null model counts the same as a null discount and takes the hide path.
            if (value?.discount == null) ChannelUtils.hide(
                this
            ) else ChannelUtils.show(this)
        }
}
