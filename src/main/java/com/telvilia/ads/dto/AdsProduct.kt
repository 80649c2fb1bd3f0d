package com.telvilia.ads.dto

/** One product of a product ad page, as AdsProductPageConverter builds it and the AdsProduct* widgets show it. */
class AdsProduct(
    val requestId: String?,
    val title: String?,
    val imageMainPath: String?,
    val price: Long?,
    val ratingAverage: Float?,
    val ratingCount: Int?,
    val clickUrl: String?,
    val impression: Impression,
    val winnerVendorItemId: String?,
    val groupId: String?,
    val itemId: String?,
    val eventId: String?,
    /** FRESH, ROCKET, FREE, CONDITIONAL_FREE or null (see AdsProductPageConverter). */
    val rocketBadge: String?,
    val orgPrice: Long?
)

/** An impression tracker: [url] is reported once, the first time its product is shown. */
class Impression(val url: String?) {
    var isReported = false
}

class AdsProductPage(
    val adsProductList: ArrayList<AdsProduct>?,
    val loadingImpressionUrl: String?,
    val impression: Impression,
    val optoutUrl: String?,
    val creativeTemplate: String?
)
