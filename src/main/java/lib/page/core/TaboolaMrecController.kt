/*
 * Loads one native recommendation through the Taboola SDK and shows it as a full-size MREC inside
 * an ad dialog. loadAd initialises the SDK from the keyset, builds a native unit, inflates the
 * layout and starts an asynchronous fetch. The fetch callback adds the item's views to the banner
 * and reports either onLoaded or onLoadFail to the dialog. The loaded flag and the binding are
 * shared between that callback and showAd. As a result, showAd only attaches the layout after a
 * fetch has succeeded.
 */
package lib.page.core

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentActivity

import com.taboola.android.TBLPublisherInfo
import com.taboola.android.Taboola
import com.taboola.android.tblnative.TBLImageView
import com.taboola.android.tblnative.TBLNativeUnit
import com.taboola.android.tblnative.TBLPlacement
import com.taboola.android.tblnative.TBLRecommendationItem
import com.taboola.android.tblnative.TBLRecommendationRequestCallback
import com.taboola.android.tblnative.TBLRecommendationsResponse
import com.taboola.android.tblnative.TBLRequestData
import com.taboola.android.tblnative.TBLTextView

import lib.page.core.ad.dialog.AdFullDialog
import lib.page.core.databinding.LayoutTaboola320x480MrecBinding
import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig
import lib.page.core.util.UiUtil
import lib.page.core.util.ViewExtensions.onThrottleClick

class TaboolaMrecController(
    private val context: Context,
    val dialog: AdFullDialog,
) : AdBase() {
    /**
     * Read from the keyset in loadAd. A missing key gives null, while a value that is not a String
     * makes the cast throw.
     */
    private var publisherKey: String? = null
    private var apiKey: String? = null
    /**
     * Read by isLoaded and showAd. No shown code ever resets it to false.
     */
    private var loaded = false
    /**
     * Its banner receives the recommendation views, and its root is the view that showAd attaches.
     */
    private var binding: LayoutTaboola320x480MrecBinding? = null
    /**
     * Kept so clearNativeUnit can release it. The failure callback also checks it and stays silent
     * once it has been cleared.
     */
    private var nativeUnit: TBLNativeUnit? = null

    override fun clearNativeUnit() {
        nativeUnit?.clear()
        nativeUnit = null
    }

    override fun isLoaded(): Boolean {
        return loaded
    }

    override fun loadAd(keysetModel: FirebaseOpenAdConfig.KeysetModel) {
        // The same publisher key and API key are used both for SDK init and for the placement's
        // publisher info below.
        publisherKey = keysetModel.keySet["publisher_key"] as String?

        apiKey = keysetModel.keySet["ad_unit_id"] as String?

        //Init Taboola
        val publisherInfo = TBLPublisherInfo(publisherKey).setApiKey(apiKey)

        Taboola.init(publisherInfo)

        //Retrieve a native page object
        val nativePageProperties = NativePageProperties()
        val tblNativePage =
            Taboola.getNativePage(nativePageProperties.pageType, nativePageProperties.pageUrl)

        CLog.v("publisherKey : $publisherKey, apiKey : $apiKey")
        //Construct a TBLPublisherInfo object for the placement
        val publisherInfo2: TBLPublisherInfo =
            TBLPublisherInfo(publisherKey).setApiKey(apiKey)

        // Request a single recommendation item
        val tblRequestData: TBLRequestData = TBLRequestData().setRecCount(1)
        tblRequestData.setAvailable(false)

        val tblNativeListener = TaboolaItemClickListener(this, keysetModel)

        nativeUnit = tblNativePage.build(
            nativePageProperties.placementName,
            publisherInfo2,
            tblRequestData,
            tblNativeListener
        )

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // The layout is inflated before the fetch starts, so the banner already exists when the
        // callback adds views to it.
        binding = LayoutTaboola320x480MrecBinding.inflate(inflater)
        // Both close controls dismiss with state loss allowed, so dismissal does not fail after
        // the host has saved its state.
        binding?.adClose?.onThrottleClick {
            dialog.dismissAllowingStateLoss()
        }
        binding?.progressCloseBtn?.onThrottleClick {
            dialog.dismissAllowingStateLoss()
        }

        nativeUnit?.fetchRecommendations(object : TBLRecommendationRequestCallback {
            override fun onRecommendationsFetched(recommendationsResponse: TBLRecommendationsResponse?) {
                CLog.v("Taboola | onRecommendationsFetched")

                // A null response, a missing placement or an empty item list all end as a load
                // failure reported to the dialog.
                if (recommendationsResponse == null) {
                    CLog.v("Error: No recommendations returned from server.")
                    dialog.onLoadFail(keysetModel)
                } else {
                    val widget: TBLPlacement? =
                        recommendationsResponse.placementsMap[nativePageProperties.placementName]
                    val item: TBLRecommendationItem? = widget?.items?.firstOrNull()
                    if (null == item) {
                        CLog.v("Error: No such item returned from server.")
                        dialog.onLoadFail(keysetModel)
                    } else {
                        // The ad is marked loaded and reported only after its views are built, so a
                        // failure below is reported as a load failure.

                        try {
                            //Recommendations returned, make UI updates if needed
                            val itemContext = context.applicationContext
                            val itemImage: TBLImageView = item.getThumbnailView(itemContext)
                            val itemTitle: TBLTextView = item.getTitleView(itemContext)
                            val itemBrandingView: TBLTextView? = item.getBrandingView(itemContext)
                            val itemDescription: TBLTextView? = item.getDescriptionView(itemContext)

                            binding?.banner?.addView(itemImage)
                            // The image's layout params are read only after addView, because the
                            // parent supplies default params when the view has none. The image
                            // then fills the width and keeps its aspect ratio.
                            val imageLayoutParams = itemImage.layoutParams
                            imageLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                            imageLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            itemImage.adjustViewBounds = true

                            // The title, the branding and the description all get white text and
                            // the same padding on all four sides.
                            itemTitle.setTextColor(Color.WHITE)
                            val padding = UiUtil.getPixel(8)
                            itemTitle.setPadding(padding, padding, padding, padding)
                            binding?.banner?.addView(itemTitle)

                            // Branding and description are optional and are simply left out when
                            // the item has none.
                            if (itemBrandingView != null) {
                                itemBrandingView.setTextColor(Color.WHITE)
                                val brandingPadding = UiUtil.getPixel(8)
                                itemBrandingView.setPadding(brandingPadding, brandingPadding, brandingPadding, brandingPadding)
                                binding?.banner?.addView(itemBrandingView)
                            }

                            if (itemDescription != null) {
                                itemDescription.setTextColor(Color.WHITE)
                                val descriptionPadding = UiUtil.getPixel(8)
                                itemDescription.setPadding(descriptionPadding, descriptionPadding, descriptionPadding, descriptionPadding)
                                binding?.banner?.addView(itemDescription)
                            }

                            loaded = true
                            dialog.onLoaded(keysetModel)
                        } catch (e: IllegalStateException) {
                            CLog.v("Fragment Context no longer valid, not rendering Taboola UI.")
                            dialog.onLoadFail(keysetModel)
                        }
                    }
                }
            }

            override fun onRecommendationsFailed(throwable: Throwable?) {
                CLog.w("Taboola | onRecommendationsFailed: ${throwable?.message}")
                // A failure is reported only while the native unit is still held, so after
                // clearNativeUnit the dialog gets no callback.
                nativeUnit?.let {
                    dialog.onLoadFail(keysetModel)
                }
            }
        })
    }

    override fun showAd(
        activity: FragmentActivity,
        layout: RelativeLayout,
    ) {
        // Until a fetch has succeeded, this call does nothing.
        if (loaded) {
            // A view can have only one parent, so any earlier parent is cleared first. This
            // removes all of that parent's children, not just the root. An error here is logged
            // and the display still goes ahead.
            try {
                (binding?.root?.parent as ViewGroup?)?.removeAllViews()
            } catch (e: Exception) {
                ErrorLogger.log(e, e)
            }

            CLog.e("show Taboola Full")

            // -1 is MATCH_PARENT in both dimensions, so the ad fills the given layout.
            layout.addView(binding?.root, RelativeLayout.LayoutParams(-1, -1))
        }
    }
}
