/*
 * Handles the Taboola recommendation response for TaboolaNativeAd. On success it takes the first
 * item of the configured placement, reports the load, and copies the item's thumbnail, title,
 * branding and description into the owner's views, with click forwarding. Null responses and empty
 * placements are reported as errors. Every fetched response, empty or not, ends with the owner's
 * adView attached to the container.
 */
package lib.page.core

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.taboola.android.tblnative.TBLRecommendationRequestCallback
import com.taboola.android.tblnative.TBLRecommendationsResponse
import lib.page.core.util.ViewExtensions.onThrottleClick

class TaboolaRecommendationCallback(
    private val owner: TaboolaNativeAd,
    private val titleView: TextView,
    private val brandingView: TextView,
    private val descriptionView: TextView,
    private val config: TaboolaPlacementConfig,
    private val container: ViewGroup?
) : TBLRecommendationRequestCallback {
    override fun onRecommendationsFailed(throwable: Throwable?) {
        println("Taboola | onRecommendationsFailed: ${throwable?.message}")
        // A failure is reported only while the owner still has a native unit.
        if (owner.nativeUnit != null) {
            owner.reportError(throwable?.message.toString())
        }
    }

    override fun onRecommendationsFetched(response: TBLRecommendationsResponse?) {
        println("Taboola | onRecommendationsFetched")

        if (response == null) {
            owner.reportError("Empty")
            println("Error: No recommendations returned from server.")
        } else {
            val activePlacementId = config.placementId
            // A placement id that is missing from the map gives null, which the item check treats
            // like an empty list.
            val

                    placement = response.placementsMap.get(activePlacementId)
            val item = placement?.getItems()?.firstOrNull()
            if (item == null) {
                owner.reportError("Empty")
                println("Error: No such item returned from server.")
            } else {
                // The load is reported before rendering, so a rendering error caught below still
                // leaves the ad counted as loaded.
                owner.notifyAdLoaded()
                try {
                    // The item views are built with the application context.
                    val thumbnailItemView = item.getThumbnailView(owner.context.applicationContext)
                    val titleItemView = item.getTitleView(owner.context.applicationContext)
                    val brandingItemView =
                        item.getBrandingView(owner.context.applicationContext)
                    val descriptionItemView =
                        item.getDescriptionView(owner.context.applicationContext)

                    // The thumbnail goes first in content_layout; its layout params are read after
                    // addView, which supplies params when the view has none.
                    owner.adView!!.findViewById<LinearLayout>(R.id.content_layout).addView(thumbnailItemView, 0)
                    var params = thumbnailItemView.getLayoutParams()
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT
                    thumbnailItemView.setAdjustViewBounds(true)

                    titleView.setText(titleItemView.getText())

                    // Absent branding hides the label; present branding shows it and forwards
                    // clicks to the item's own view. The description below follows the same rule.
                    if (brandingItemView != null) {
                        brandingView.setVisibility(View.VISIBLE)
                        brandingView.onThrottleClick(
                            BrandingClickAction(
                                brandingItemView
                            ))
                    } else {
                        brandingView.setVisibility(View.GONE)
                    }
                    brandingView.setText(brandingItemView?.getText())

                    if (descriptionItemView != null) {
                        descriptionView.setVisibility(View.VISIBLE)
                        descriptionView.onThrottleClick(
                            DescriptionClickAction(
                                descriptionItemView
                            ))
                    } else {
                        descriptionView.setVisibility(View.GONE)
                    }
                    descriptionView.setText(descriptionItemView?.getText())

                    titleView.onThrottleClick(TitleClickAction(titleItemView, owner ))
                } catch (e: IllegalStateException) {
                    println("Fragment Context no longer valid, not rendering Taboola UI.")
                }
            }
        }

        // indexOfChild is -1 when adView is not a direct child, so repeated fetches attach it only
        // once.
        if (container!!.indexOfChild(owner.adView) == -1) {
            AdHost.attachToContainer(owner.adView, container)
        }
    }
}
