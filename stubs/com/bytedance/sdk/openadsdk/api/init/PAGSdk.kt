// Stand-in for Pangle (the SDK is not served; ad services are not rebuilt): the SDK starts, and
// every ad request ends in its no-fill error.
package com.bytedance.sdk.openadsdk.api.init

import android.content.Context

class PAGConfig private constructor(val appId: String?) {
    class Builder {
        private var appId: String? = null
        fun appId(id: String?) = apply { appId = id }
        fun supportMultiProcess(support: Boolean) = this
        fun setChildDirected(value: Int) = this
        fun debugLog(debug: Boolean) = this
        fun build() = PAGConfig(appId)
    }
}

object PAGSdk {
    interface PAGInitCallback {
        fun success()
        fun fail(code: Int, message: String?)
    }

    @JvmStatic
    fun init(context: Context, config: PAGConfig, callback: PAGInitCallback?) {
        callback?.success()
    }
}
