/*
 * Passes the product's rating count and average to setStarRatingAutoVisible, which it inherits
 * from AdsStarRating.
 */
package com.telvilia.ads.custom.widget

import android.content.Context
import android.util.AttributeSet
import com.telvilia.ads.R

class AdsProductStarRating @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    AdsStarRating(context, attrs, defStyleAttr, R.style.AdsStarRating), AdsWidgetProduct {

    override var adsProductWidgetModel: AdsProductWidgetModel? = null
        set(value) {
            field = value
            // A null model or product skips the call, so the previous rating display is left
            // unchanged.
            value?.product?.let {
                setStarRatingAutoVisible(
                    it.ratingCount,
                    it.ratingAverage
                )
            }

        }
}
