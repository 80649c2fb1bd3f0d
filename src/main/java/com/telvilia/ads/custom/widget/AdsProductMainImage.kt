/*
 * Displays the product's main image and sends clicks to ProductActions. Each model assignment
 * starts a Glide load with a loading placeholder, reports the product to ProductActions.onShown
 * and registers this view as its click listener. onClick reads the model at click time, so it acts
 * on the latest product.
 */
package com.telvilia.ads.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.bumptech.glide.Glide
import com.telvilia.ads.R
import com.telvilia.ads.view.image.RoundImageView
import lib.page.core.MathUtils
import lib.page.core.ProductActions

class AdsProductMainImage @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RoundImageView(context, attrs, 0, R.style.AdsMainImageView), AdsWidgetProduct,
    View.OnClickListener {
    override var adsProductWidgetModel: AdsProductWidgetModel? = null
        set(value) {
            field = value
            // Without a path, no load starts and the previous image stays.
            value?.product?.imageMainPath?.let { path ->
                val requestManager = Glide.with(context)
                MathUtils.loadImage(requestManager, path, this)
                    .placeholder(R.drawable.ic_ads_placeholder_loading)
                    .into(this)
            }
            value?.product?.let { ProductActions.onShown(it) }
            setOnClickListener(this)
        }

    override fun onClick(view: View?) {
        adsProductWidgetModel?.product?.let { ProductActions.onClick(it, context) }
    }
}
