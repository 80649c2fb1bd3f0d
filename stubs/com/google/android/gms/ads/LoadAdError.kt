// Stand-in for com.google.android.gms.ads.LoadAdError of play-services-ads 20+ (19.0.1, the only
// version served, lacks it). Carries the error code and message of a failed load.
package com.google.android.gms.ads

class LoadAdError(val code: Int, val message: String, val domain: String) {
    override fun toString(): String = "LoadAdError(code=$code, message=$message, domain=$domain)"

    companion object {
        const val ERROR_CODE_NO_FILL = 3
        internal fun noFill() = LoadAdError(ERROR_CODE_NO_FILL, "No ad config.", "com.google.android.gms.ads")
    }
}
