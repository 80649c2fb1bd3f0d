// Stand-in for Taboola native recommendations (the SDK is not served): a unit's fetch always ends in
// onRecommendationsFailed, so no item or item view is ever made.
package com.taboola.android.tblnative

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.taboola.android.TBLPublisherInfo
import com.taboola.android.listeners.TBLNativeListener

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

abstract class TBLImageView(context: Context) : ImageView(context)

abstract class TBLTextView(context: Context) : TextView(context)

interface TBLRecommendationItem {
    fun getThumbnailView(context: Context): TBLImageView
    fun getTitleView(context: Context): TBLTextView
    fun getBrandingView(context: Context): TBLTextView?
    fun getDescriptionView(context: Context): TBLTextView?
}

class TBLNativePage(val pageType: String, val pageUrl: String) {
    fun build(placementName: String, info: TBLPublisherInfo, data: TBLRequestData, listener: TBLNativeListener?) =
        TBLNativeUnit(placementName)
}

class TBLNativeUnit(val placementName: String) {
    private var cleared = false

    fun fetchRecommendations(callback: TBLRecommendationRequestCallback) {
        callback.onRecommendationsFailed(IllegalStateException("no recommendations for $placementName"))
    }

    fun clear() {
        cleared = true
    }
}
