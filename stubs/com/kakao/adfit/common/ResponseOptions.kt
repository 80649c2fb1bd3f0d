// Stand-in for Kakao AdFit's response options (the SDK is not served): what an ad response says
// about the ads it carries.
package com.kakao.adfit.common

import org.json.JSONObject

class ResponseOptions(val id: String?, val isTestMode: Boolean, val cacheTimeMillis: Long) {
    companion object {
        fun from(json: JSONObject?) = ResponseOptions(
            json?.optString("id")?.takeIf { it.isNotEmpty() },
            json?.optBoolean("testMode") == true,
            json?.optLong("cacheTime", 0L) ?: 0L
        )
    }
}

/** The options an ad keeps from its response. */
class AdOptions(val isTestMode: Boolean, val cacheTimeMillis: Long) {
    companion object {
        fun from(options: ResponseOptions?) = AdOptions(options?.isTestMode == true, options?.cacheTimeMillis ?: 0L)
    }
}
