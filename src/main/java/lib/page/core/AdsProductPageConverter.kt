/*
 * Turns an ad response into a single product page. convert wraps toAdsProductPage so that every
 * failure reaches the caller as an AdsException. toAdsProductPage walks each placement group and
 * builds a page from the group's properties. It adds one product for each ad that carries a corpus
 * document. The page kept is the last group that produced any products, and if no group produced
 * one it throws.
 */
package lib.page.core

import com.telvilia.ads.dto.AdsDto
import com.telvilia.ads.dto.AdsProduct
import com.telvilia.ads.dto.AdsProductPage
import com.telvilia.ads.dto.Impression
import com.telvilia.ads.viewmodels.AdsRequest

class AdsProductPageConverter : ResponseConverter<AdsProductPage> {

  override fun convert(adsRequest: AdsRequest, data: AdsDto): AdsProductPage {
    val result = runCatching {
      toAdsProductPage(data)
    }
    val error = result.exceptionOrNull()
    if (error != null) {
      // An AdsException is rethrown unchanged, and any other error is wrapped, so callers only
      // need to catch one exception type.
      throw if (error !is AdsException) AdsException("ListProductViewModel.convertListUIData", error) else error
    }
    return result.getOrNull() ?: throw AdsException("convert response to product failed, empty field", null)
  }

  companion object {
    @JvmStatic
    @Throws(AdsException::class)
    fun toAdsProductPage(data: AdsDto): AdsProductPage {
      var adsProductPage: AdsProductPage? = null
      val placementGroups = data.placementGroups
      if (placementGroups != null) {
        for (placementGroupInfo in placementGroups) {
          val page = AdsProductPage(
            ArrayList<AdsProduct>(),
            placementGroupInfo.properties?.loading_impression_url,
            Impression(placementGroupInfo.properties?.impression_url),
            placementGroupInfo.properties?.optout_url,
            placementGroupInfo.properties?.creative_template
          )
          val ads = placementGroupInfo.ads
          if (ads != null) {
            for (adsInfo in ads) {
              // An ad without a corpus document is skipped rather than failing the whole page.
              val corpusDoc = adsInfo.gd?.corpusDoc ?: continue
              val adsProductList = page.adsProductList ?: continue
              adsProductList.add(
                AdsProduct(
                  data.requestId,
                  corpusDoc.title,
                  "https://thumbnail10.coupangcdn.com/thumbnails/remote/492x492ex/image/" + corpusDoc.imageMainPath,
                  corpusDoc.price,
                  corpusDoc.ratingAverage,
                  corpusDoc.ratingCount,
                  corpusDoc.clickUrl,
                  Impression(corpusDoc.impressionUrl),
                  corpusDoc.winnerVendorItemId,
                  corpusDoc.groupId,
                  corpusDoc.itemId,
                  corpusDoc.eventId,
                  // delivery badge: overnight inventory first, then the charge types in priority order
                  when {
                    // Order matters here. Overnight inventory yields FRESH even when a charge type
                    // is also set. CONDITIONAL_FREE is tested before FREE because
                    // "CONDITIONAL_FREE" also contains "FREE", so it would otherwise map to FREE.
                    corpusDoc.inventoryType?.contains("OVERNIGHT") == true -> "FRESH"
                    corpusDoc.deliveryChargeType?.contains("ROCKET") == true -> "ROCKET"
                    corpusDoc.deliveryChargeType?.contains("CONDITIONAL_FREE") == true -> "CONDITIONAL_FREE"
                    corpusDoc.deliveryChargeType?.contains("FREE") == true -> "FREE"
                    else -> null
                  },
                  corpusDoc.orgPrice
                )
              )
            }
          }
          // the last placement group with products wins
          if (!page.adsProductList.isNullOrEmpty()) {
            // For example, groups with 2, 0 and 1 products return the third group's page. A group
            // with zero products never replaces a page found earlier.
            adsProductPage = page
          }
        }
      }
      // Reached as "Data is empty" when placementGroups is null, or when no group contained a
      // single usable ad.
      return adsProductPage ?: throw AdsException("Data is empty", null)
    }
  }
}
