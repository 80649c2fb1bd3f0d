// Stand-in for the Taboola SDK (not served; ad services are not rebuilt): pages and units are made,
// and every recommendation fetch ends in the SDK's failure callback.
package com.taboola.android

import com.taboola.android.tblnative.TBLNativePage

class TBLPublisherInfo(val publisherName: String?) {
    var apiKey: String? = null
        private set

    fun setApiKey(key: String?): TBLPublisherInfo = apply { apiKey = key }
}

object Taboola {
    var publisherInfo: TBLPublisherInfo? = null
        private set

    @JvmStatic
    fun init(info: TBLPublisherInfo) {
        publisherInfo = info
    }

    @JvmStatic
    fun getNativePage(pageType: String, pageUrl: String) = TBLNativePage(pageType, pageUrl)
}
