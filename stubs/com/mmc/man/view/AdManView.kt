// Stand-in for the MezzoMedia (mmc.man) banner view (the SDK is not served; ad services are not
// rebuilt): an empty view whose requests end in the SDK's no-ad failure callback.
package com.mmc.man.view

import android.content.Context
import android.os.Handler
import android.widget.FrameLayout
import com.mmc.man.data.AdData

interface AdListener {
    fun onAdFailed(view: AdManView, code: String)
}

class AdManView(context: Context) : FrameLayout(context) {
    private var listener: AdListener? = null

    fun setData(data: AdData, listener: AdListener) {
        this.listener = listener
    }

    fun request(handler: Handler) {
        handler.post { listener?.onAdFailed(this, NO_AD) }
    }

    fun onPause() {}

    fun onDestroy() {
        listener = null
    }

    companion object {
        const val NO_AD = "no_ad"

        @JvmStatic
        fun init(context: Context, handler: Handler?) {}
    }
}
