/*
 * Mirrors the nesting of the ad server's answer: groups, then each group's properties and ads,
 * then gd, then corpusDoc, which holds the product fields. Every field is nullable, so a missing
 * key or level reads as null.
 */
package com.telvilia.ads.dto

/** The product ad server's answer, the names AdsProductPageConverter reads. */
class AdsDto(val requestId: String?, val placementGroups: List<PlacementGroupInfo>?) {
    /**
     * The shared URLs and template of a group are in properties, and the products are in ads.
     */
    class PlacementGroupInfo(val properties: Properties?, val ads: List<AdsInfo>?)

    class Properties(
        val loading_impression_url: String?,
        val impression_url: String?,
        val optout_url: String?,
        val creative_template: String?
    )

    class AdsInfo(val gd: Gd?)

    class Gd(val corpusDoc: CorpusDoc?)

    class CorpusDoc(
        val title: String?,
        val imageMainPath: String?,
        val price: Long?,
        val orgPrice: Long?,
        val ratingAverage: Float?,
        val ratingCount: Int?,
        val clickUrl: String?,
        val impressionUrl: String?,
        val winnerVendorItemId: String?,
        val groupId: String?,
        val itemId: String?,
        val eventId: String?,
        val inventoryType: String?,
        val deliveryChargeType: String?
    )
}
