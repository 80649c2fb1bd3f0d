// Stand-in for the ExelBid SDK's native ad parts (the SDK is not served): the view binder naming
// the ad's views, the assets an ad must carry and the native ad callbacks.
package com.onnuridmc.exelbid.common

import android.view.View

enum class NativeAsset { TITLE, CTATEXT, ICON, MAINIMAGE, DESC }

interface OnAdNativeListener {
    fun onLoaded()
    fun onFailed(error: ExelBidError)
    fun onClick()
}

class NativeViewBinder private constructor(val root: View?, val ids: Map<String, Int>) {
    class Builder(private val root: View?) {
        private val ids = HashMap<String, Int>()
        fun mainImageId(id: Int) = apply { ids["mainImage"] = id }
        fun callToActionButtonId(id: Int) = apply { ids["callToAction"] = id }
        fun titleTextViewId(id: Int) = apply { ids["title"] = id }
        fun textTextViewId(id: Int) = apply { ids["text"] = id }
        fun iconImageId(id: Int) = apply { ids["icon"] = id }
        fun adInfoImageId(id: Int) = apply { ids["adInfo"] = id }
        fun build() = NativeViewBinder(root, ids)
    }
}
