// Stand-in for the AdPie banner view (the SDK is not served): an empty view whose every load ends
// in the SDK's no-fill error.
package com.gomfactory.adpie.sdk

import android.content.Context
import android.widget.FrameLayout

class AdView(context: Context) : FrameLayout(context) {
    interface AdListener {
        fun onAdLoaded()
        fun onAdFailedToLoad(errorCode: Int)
        fun onAdClicked()
    }

    private var listener: AdListener? = null

    fun setAdListener(listener: AdListener?) {
        this.listener = listener
    }

    fun load() {
        listener?.onAdFailedToLoad(AdPieError.NO_FILL)
    }
}
