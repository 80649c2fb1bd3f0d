/*
 * Shows the product title and sends taps to ProductActions.onClick with the current product. Each
 * model assignment also reports to ProductActions.onShown.
 */
package com.telvilia.ads.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.telvilia.ads.R
import lib.page.core.ProductActions

class AdsProductTitle @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextView(
    context, attrs, 0,
    R.style.AdsTitleTextView
), AdsWidgetProduct, View.OnClickListener {

    override var adsProductWidgetModel: AdsProductWidgetModel? = null
        set(value) {
            field = value
            // A null model clears the text but still registers the listener, and onClick then
            // finds no product and does nothing.
            text = value?.product?.title
            setOnClickListener(this)
            value?.product?.let { ProductActions.onShown(it) }
        }

    override fun onClick(view: View?) {
        adsProductWidgetModel?.product?.let { ProductActions.onClick(it, context) }
    }

}
