/*
 * Shows its styled text only for products whose rocketBadge is "FREE" or "CONDITIONAL_FREE". It
 * never changes the text.
 */
package com.telvilia.ads.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.telvilia.ads.R
import lib.page.core.ChannelUtils

class AdsProductFree @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    TextView(context, attrs, 0, R.style.AdsFreeTextView), AdsWidgetProduct {
    override var adsProductWidgetModel: AdsProductWidgetModel? = null
        set(value) {
            field = value
            // Matching is exact and case-sensitive, and a null model, product or badge takes the
            // hide path.
            when (value?.product?.rocketBadge) {
                "FREE", "CONDITIONAL_FREE" -> ChannelUtils.show(this)
                else -> ChannelUtils.hide(this)
            }
        }
}
