// Stand-in for Taboola native recommendations (the SDK is not served): a unit's fetch always ends in
// onRecommendationsFailed, so no item or item view is ever made.
package com.taboola.android.tblnative

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.taboola.android.TBLPublisherInfo
import com.taboola.android.listeners.TBLNativeListener
import java.lang.ref.WeakReference

class TBLRequestData {
    var recCount = 1
        private set
    var isAvailable = true
        private set

    fun setRecCount(count: Int): TBLRequestData = apply { recCount = count }

    fun setAvailable(available: Boolean): TBLRequestData = apply { isAvailable = available }
}

interface TBLRecommendationRequestCallback {
    fun onRecommendationsFetched(recommendationsResponse: TBLRecommendationsResponse?)
    fun onRecommendationsFailed(throwable: Throwable?)
}

class TBLRecommendationsResponse(val placementsMap: Map<String, TBLPlacement>)

abstract class TBLImageView(context: Context) : ImageView(context) {
    /** The item whose image this view shows. */
    var recommendationItem: TBLRecommendationItem? = null
}

abstract class TBLTextView(context: Context) : TextView(context)

interface TBLRecommendationItem {
    fun getThumbnailView(context: Context): TBLImageView
    fun getTitleView(context: Context): TBLTextView
    fun getBrandingView(context: Context): TBLTextView?
    fun getDescriptionView(context: Context): TBLTextView?
    fun getTBLNativeListener(): WeakReference<TBLNativeListener>?
}

/** A fetched item's data, as the SDK's click handling (lib.page.core's ItemClickHelper) reads it. */
class TBLItemModel(
    val id: String?,
    val url: String?,
    val type: String?,
    val origin: String?,
    val publisherName: String?,
    val apiKey: String?,
    val overrideBaseUrl: String?,
    val customData: String?,
    val forceClickOnPackage: String?,
    val clickTrackingPixels: List<String>?,
    val shouldAllowNonOrganicClickOverride: Boolean,
    val wasBuiltFromParcelIn: Boolean
)

class TBLNativePage(val pageType: String, val pageUrl: String) {
    /**
     * This stub ignores the publisher info, the request data and the listener, so the unit keeps
     * only its placement name.
     */
    fun build(placementName: String, info: TBLPublisherInfo, data: TBLRequestData, listener: TBLNativeListener?) =
        TBLNativeUnit(placementName)
}

class TBLNativeUnit(val placementName: String) {
    private var cleared = false

    /**
     * This stub fails at once, on the calling thread, with an IllegalStateException, whereas
     * Taboola fetches recommendations over the network and answers later.
     */
    fun fetchRecommendations(callback: TBLRecommendationRequestCallback) {
        callback.onRecommendationsFailed(IllegalStateException("no recommendations for $placementName"))
    }

    fun clear() {
        cleared = true
    }
}
