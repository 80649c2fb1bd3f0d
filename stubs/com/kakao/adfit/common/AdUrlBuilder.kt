// Stand-in for Kakao AdFit's request URL builder (the SDK is not served). The server comes from
// the setting "adfit.server.url" (a system property), default a stand-in server on this machine.
package com.kakao.adfit.common

import android.net.Uri
import com.kakao.adfit.nativead.AdRequestConfig

class AdUrlBuilder(private val config: AdRequestConfig) {
    private var count = 1

    fun setCount(count: Int) {
        this.count = count
    }

    fun build(): String = Uri.parse(serverUrl()).buildUpon()
        .appendPath("native")
        .appendQueryParameter("id", config.adUnitId)
        .appendQueryParameter("cnt", count.toString())
        .build().toString()

    companion object {
        const val SERVER_SETTING = "adfit.server.url"
        const val DEFAULT_SERVER = "http://127.0.0.1:8089"

        fun serverUrl(): String = System.getProperty(SERVER_SETTING) ?: DEFAULT_SERVER
    }
}
