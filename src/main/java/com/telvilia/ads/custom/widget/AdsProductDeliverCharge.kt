/*
 * Shows a badge image chosen from the product's rocketBadge value: the fresh icon for "FRESH", the
 * rocket logo for "ROCKET", and ChannelUtils.hide for anything else. The base image view gets a
 * ContextThemeWrapper, so the AdsDeliverChargeImageView style applies through the theme.
 */
package com.telvilia.ads.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import com.telvilia.ads.R
import lib.page.core.ChannelUtils

class AdsProductDeliverCharge @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : androidx.appcompat.widget.AppCompatImageView(
    ContextThemeWrapper(context, R.style.AdsDeliverChargeImageView),
    attrs,
    0
), AdsWidgetProduct {
    override var adsProductWidgetModel: AdsProductWidgetModel? = null
        set(value) {
            field = value
            // A null model, null product or null badge all fall to the else branch.
            when (value?.product?.rocketBadge) {
                "FRESH" -> {
                    setImageDrawable(context.getDrawable(R.drawable.ic_ads_fresh))
                    ChannelUtils.show(this)
                }

                "ROCKET" -> {
                    setImageDrawable(context.getDrawable(R.drawable.ic_ads_rocket_logo_pdp_hc))
                    ChannelUtils.show(this)
                }

                else -> {
                    ChannelUtils.hide(this)
                }
            }
        }
}
