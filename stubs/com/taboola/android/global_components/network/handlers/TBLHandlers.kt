// Stand-ins for the Taboola SDK's report handlers (the SDK is not served; ad services are not rebuilt):
// no report, pixel or click notice is sent anywhere.
package com.taboola.android.global_components.network.handlers

import android.content.Context
import android.os.Handler
import lib.page.core.MonitorHelper

class TBLTrackingHandler {
    /** Reports a click before it is handled: the ad service is not rebuilt. */
    fun reportPreClick(context: Context, publisherName: String?, url: String?, source: String?) {
    }
}

class TBLPixelHandler {
    /** Sends the tracking pixels of an event: the ad service is not rebuilt. */
    fun sendTrackingPixel(handler: Handler, monitorHelper: MonitorHelper, pixels: List<String>?, event: String?) {
    }
}

class TBLRecommendationsHandler {
    /** Tells the ad service of a click the app handled itself: the ad service is not rebuilt. */
    fun onNotifyClick(
        handler: Handler, monitorHelper: MonitorHelper, overrideBaseUrl: String?, publisherName: String?,
        apiKey: String?, requestId: String?, itemType: String?, itemId: String?
    ) {
    }
}
