// Stand-in for Kakao AdFit's native ad request settings (the SDK is not served).
package com.kakao.adfit.nativead

class AdRequestConfig(val adUnitId: String, private val userAgent: String = "AdFitSDK") {
    fun headers(): Map<String, String> = mapOf("User-Agent" to userAgent, "Accept" to "application/json")
}
