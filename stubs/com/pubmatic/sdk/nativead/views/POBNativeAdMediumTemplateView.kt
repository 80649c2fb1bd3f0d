// Stand-in for PubMatic OpenWrap's medium native template view (the SDK is not served): a layout
// that keeps the asset views it is given.
package com.pubmatic.sdk.nativead.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.pubmatic.sdk.nativead.POBNativeAdView

class POBNativeAdMediumTemplateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    POBNativeAdView(context, attrs) {
    val assets = HashMap<String, View?>()

    fun setAdIcon(view: View?) { assets["adIcon"] = view }
    fun setMainImage(view: View?) { assets["mainImage"] = view }
    fun setTitle(view: View?) { assets["title"] = view }
    fun setDescription(view: View?) { assets["description"] = view }
    fun setIconImage(view: View?) { assets["iconImage"] = view }
    fun setCta(view: View?) { assets["cta"] = view }
}
