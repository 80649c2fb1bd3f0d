/*
 * Looks up the optional parts of an ad placement view by ID and passes them to a builder, which
 * assembles the placement layout once, when the holder is created.
 */
package lib.page.core

import android.view.View
import android.widget.ImageView
import com.telvilia.ads.R
import com.telvilia.ads.custom.AdsPlacementLayout

internal class AdsPlacementViewHolder(val rootView: View) {

    val closeView: View?
    val positiveView: View?
    val contentView: ProductsContentView?
    val adView: View?
    val placementLayout: AdsPlacementLayout
    var listener: PlacementListener? = null

    init {
        // A view that is missing or has the wrong type becomes null through the safe cast, and the
        // builder then receives null for that part.
        val optOutView = rootView.findViewById<View>(R.id.ads_placement_opt_out) as? ImageView
        closeView = rootView.findViewById<View>(R.id.ads_placement_close)
        positiveView = rootView.findViewById<View>(R.id.ads_placement_positive)
        val logoView = rootView.findViewById<View>(R.id.ads_placement_logo) as? ImageView
        // The content view is used twice, as the call-to-action view and as the source of the
        // products group.
        contentView = rootView.findViewById<View>(R.id.ads_placement_content) as? ProductsContentView
        adView = rootView.findViewById<View>(R.id.ads_placement_ad)

        placementLayout = AdsPlacementLayout.Builder()
            .setCloseView(closeView)
            .setLogoView(logoView)
            .setPositiveView(positiveView)
            .setAdsInfoView(optOutView)
            .setCallToActionView(contentView as? View)
            .setProductsGroup(contentView?.getProductsGroup())
            .build()
    }
}
