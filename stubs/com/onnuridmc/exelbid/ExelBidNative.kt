// Stand-in for the ExelBid native ad (the ExelBid SDK is not served; ad services are not rebuilt):
// each load ends in the listener's no-fill failure, so the mediation moves on.
package com.onnuridmc.exelbid

import android.content.Context
import com.onnuridmc.exelbid.common.ExelBidError
import com.onnuridmc.exelbid.common.NativeAsset
import com.onnuridmc.exelbid.common.NativeViewBinder
import com.onnuridmc.exelbid.common.OnAdNativeListener

class ExelBidNative(context: Context, private var adUnitId: String?, private var listener: OnAdNativeListener?) {
    private var binder: NativeViewBinder? = null

    /** True once an ad has loaded; this stand-in never loads one. */
    val isReady: Boolean get() = false

    fun setAdUnitId(id: String?) {
        adUnitId = id
    }

    fun setTestMode(test: Boolean) {}

    fun setNativeViewBinder(binder: NativeViewBinder) {
        this.binder = binder
    }

    fun setRequiredAsset(assets: Array<NativeAsset>) {}

    fun loadAd() {
        listener?.onFailed(ExelBidError.NO_FILL)
    }

    /** Shows a loaded ad in the bound views; there is none. */
    fun show() {}

    fun onPause() {}

    fun onDestroy() {
        listener = null
    }
}
