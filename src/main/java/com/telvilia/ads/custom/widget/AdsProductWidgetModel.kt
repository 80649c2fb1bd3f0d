package com.telvilia.ads.custom.widget

import com.telvilia.ads.dto.AdsProduct

class AdsProductWidgetModel(val product: AdsProduct) {
    // Percentage off the original price; null unless strictly between 0 and 100.
    val discount: Int? = run {
        // Missing prices become NaN. Example: price 7500, orgPrice 10000 gives 25; toInt truncates
        // 33.3 to 33.
        val orgPrice = product.orgPrice?.toDouble() ?: Double.NaN
        (orgPrice - (product.price?.toDouble() ?: Double.NaN)) * 100 / orgPrice
    }.let {
        if (it.isInfinite() || it.isNaN()) null
        else if (it <= 0.0 || it >= 100.0) null
        else it.toInt()
    }
}
