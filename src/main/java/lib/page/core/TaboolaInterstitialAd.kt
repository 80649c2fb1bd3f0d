/*
 * Shows a single Taboola native recommendation as a full-screen interstitial inside an AdDialog.
 * load reads the publisher key and ad unit id from the keyset, initializes Taboola, builds a
 * native unit for the placement named by TaboolaProperties and asks for one recommendation. When
 * it arrives, the item's thumbnail, title and optional branding and description views are styled
 * and added to the inflated banner, and the dialog hears onLoaded or onLoadFail. The loaded flag
 * gates show, which moves the prepared root view into the given layout, and release clears the
 * unit.
 */
package lib.page.core

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.taboola.android.TBLPublisherInfo
import com.taboola.android.Taboola
import com.taboola.android.tblnative.TBLNativePage
import com.taboola.android.tblnative.TBLNativeUnit
import com.taboola.android.tblnative.TBLRecommendationRequestCallback
import com.taboola.android.tblnative.TBLRecommendationsResponse
import com.taboola.android.tblnative.TBLRequestData
import lib.page.core.ad.interstitial.AdDialog
import lib.page.core.databinding.LayoutTaboola320x480MrecBinding
import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig
import lib.page.core.util.UiUtil
import lib.page.core.util.ViewExtensions.onThrottleClick

// taboola
class TaboolaInterstitialAd(
    activity: BaseActivity2,
    dialog: AdDialog,
    ttl: Long,
    name: String
) :
    AdMediationBase(activity, dialog, ttl, name) {
    /**
     * Inflated in load before the fetch starts, so the fetch callback has a banner to fill; null
     * until load runs.
     */
    var binding: LayoutTaboola320x480MrecBinding? = null

    var unit: TBLNativeUnit? = null
    var publisherKey: String? = null
    var adUnitId: String? = null

    /**
     * Set true only after every view has been added to the banner and just before onLoaded;
     * isLoaded and show both read it.
     */
    var loaded = false;

    override fun release() {
        unit?.clear()
        unit = null
    }

    override fun load(keyset: FirebaseOpenAdConfig.KeysetModel) {
        publisherKey = keyset.keySet["publisher_key"]
        adUnitId = keyset.keySet["ad_unit_id"]

        Taboola.init(TBLPublisherInfo(publisherKey))
        val pn = TaboolaProperties()
        val page: TBLNativePage =
            Taboola.getNativePage(pn.pageType, pn.pageUrl)
        val publisherInfo: TBLPublisherInfo =
            TBLPublisherInfo(publisherKey).setApiKey(adUnitId)

        // Only one recommendation is requested, matching the single first item taken from the
        // response below.
        val tblRequestData = TBLRequestData().setRecCount(1)
        tblRequestData.setAvailable(false)

        val tn = TaboolaNativeListener()
        val tblPlacementRequest = pn.placementName
        // The placement name used here must match the key later looked up in the response's
        // placementsMap.
        unit = page.build(tblPlacementRequest, publisherInfo, tblRequestData, tn)

        // Inflated without a parent, so the root can be attached to the dialog's layout later in
        // show.
        binding = LayoutTaboola320x480MrecBinding.inflate(getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        // Both the close button and the progress close button dismiss the dialog, allowing state
        // loss.
        binding?.adClose?.onThrottleClick { getDialog().dismissAllowingStateLoss() }
        binding?.progressCloseBtn?.onThrottleClick { getDialog().dismissAllowingStateLoss() }

        unit?.fetchRecommendations(object : TBLRecommendationRequestCallback {
            override fun onRecommendationsFetched(tblRecommendationsResponse: TBLRecommendationsResponse?) {
                CLog.v("Taboola | onRecommendationsFetched")
                // A null response and a placement with no items are both reported to the dialog as
                // load failures for this keyset.
                if (tblRecommendationsResponse == null) {
                    getDialog().onLoadFail(keyset)
                    CLog.v("Error: No recommendations returned from server.")
                    return
                }

                val placement =
                    tblRecommendationsResponse.placementsMap[pn.placementName]
                val firstItem =
                    placement?.items?.firstOrNull()
                if (firstItem == null) {
                    getDialog().onLoadFail(keyset)
                    CLog.v("Error: No such item returned from server.")
                    return
                }
                // The ad counts as loaded only after its views are built; a failure below is
                // reported as a load failure.
                try {
                    val context = getActivity().getApplicationContext()
                    val thumbnailView =
                        firstItem.getThumbnailView(context)

                    val titleView =
                        firstItem.getTitleView(context)

                    val brandingView =
                        firstItem.getBrandingView(context)

                    val descriptionView =
                        firstItem.getDescriptionView(context)


                    binding?.banner?.addView(thumbnailView)
                    // layoutParams is read after addView, which assigns the parent's default
                    // params, so it is not null here; adjustViewBounds lets the full-width image
                    // keep its aspect ratio.
                    val thumbnailViewLayoutParams = thumbnailView.layoutParams
                    thumbnailViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    thumbnailViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    thumbnailView.adjustViewBounds = true

                    titleView.setTextColor(Color.WHITE)
                    // Sizes are set in raw pixels from UiUtil.getPixel, so system font scaling
                    // does not change them.
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.getPixel(9).toFloat())
                    val space = UiUtil.getPixel(8)
                    titleView.setPadding(space, space, space, space)
                    binding?.banner?.addView(titleView)

                    // Branding and description may be null and are added only when present, after
                    // the title, giving the child order thumbnail, title, branding, description.
                    brandingView?.apply {
                        this.setTextColor(Color.WHITE)
                        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.getPixel(7).toFloat())
                        val space = UiUtil.getPixel(8)
                        this.setPadding(space, space, space, space)
                        binding?.banner?.addView(this)
                    }

                    descriptionView?.apply {
                        this.setTextColor(Color.WHITE)
                        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtil.getPixel(7).toFloat())
                        val space = UiUtil.getPixel(8)
                        this.setPadding(space, space, space, space)
                        binding?.banner?.addView(this)
                    }

                    loaded = true;
                    getDialog().onLoaded()
                } catch (e: IllegalStateException) {
                    CLog.v("Fragment Context no longer valid, not rendering Taboola UI.")
                    getDialog().onLoadFail(keyset)
                }
            }

            override fun onRecommendationsFailed(throwable: Throwable?) {
                CLog.w("Taboola | onRecommendationsFailed: ${throwable?.message}")
                // Once release has set unit to null, a late failure is no longer reported to the
                // dialog.
                if (unit != null) {
                    getDialog().onLoadFail(keyset)
                }
            }
        })
    }

    override fun isLoaded(): Boolean {
        return loaded
    }

    override fun show(layout: RelativeLayout) {
        // Before a successful fetch, show adds nothing.
        if (loaded) {
            try {
                // A view that already has a parent cannot be added to another, so the old parent
                // is emptied first; this removes every child of that parent, not only the root.
                if (binding?.root != null) {
                    val parent = binding?.root?.parent
                    if (parent != null) {
                        (parent as ViewGroup).removeAllViews()
                    }
                }
            } catch (e: Exception) {
                // A failure here is logged and the addView below still runs.
                ErrorLogger.log(e, e)
            }
            CLog.e("show Taboola Full")
            // -1 is MATCH_PARENT, so the ad fills the layout in both directions.
            layout.addView(binding?.root, RelativeLayout.LayoutParams(-1, -1))
        }
    }

    override fun loadInto(model: FirebaseOpenAdConfig.KeysetModel, layout: RelativeLayout) {
        // not support
    }

}
