// Stand-in for the Taboola SDK (not served; ad services are not rebuilt): pages and units are made,
// and every recommendation fetch ends in the SDK's failure callback.
package com.taboola.android

import com.taboola.android.tblnative.TBLNativePage
import lib.page.core.NativeGlobalEPs

/** The SDK's implementation behind Taboola, with the member lib.page.core's ItemClickHelper reads. */
interface ITBLImpl {
    fun getNativeGlobalEPs(): NativeGlobalEPs
}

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

    private val impl = object : ITBLImpl {
        private val nativeGlobalEPs = NativeGlobalEPs()

        override fun getNativeGlobalEPs() = nativeGlobalEPs
    }

    @JvmStatic
    fun getTaboolaImpl(): ITBLImpl = impl

    @JvmStatic
    fun getNativePage(pageType: String, pageUrl: String) = TBLNativePage(pageType, pageUrl)
}
