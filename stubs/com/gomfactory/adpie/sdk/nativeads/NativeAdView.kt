// Stand-in for AdPie's native ad view and binder (the SDK is not served). No ad ever fills, so
// these views are never filled.
package com.gomfactory.adpie.sdk.nativeads

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView

class NativeAdView(context: Context) : FrameLayout(context) {
    val iconImageView: ImageView? = null

    fun isResourceLoaded() = false

    @get:JvmName("resourceLoaded")
    val isResourceLoaded get() = isResourceLoaded()

    fun destroy() = removeAllViews()
}

class NativeAdViewBinder private constructor(val layoutId: Int, val ids: Map<String, Int>) {
    class Builder(private val layoutId: Int) {
        private val ids = HashMap<String, Int>()
        fun setIconImageId(id: Int) = apply { ids["icon"] = id }
        fun setTitleId(id: Int) = apply { ids["title"] = id }
        fun setDescriptionId(id: Int) = apply { ids["description"] = id }
        fun setMainId(id: Int) = apply { ids["main"] = id }
        fun setCallToActionId(id: Int) = apply { ids["cta"] = id }
        fun setOptOutId(id: Int) = apply { ids["optOut"] = id }
        fun build() = NativeAdViewBinder(layoutId, ids)
    }
}
