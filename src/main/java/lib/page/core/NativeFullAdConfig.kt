package lib.page.core

import com.google.gson.annotations.SerializedName

/**
 * Remote config of the native full-screen ads: whether they are on, whether each action has its
 * own ad, and the refresh time in minutes.
 */
class NativeFullAdConfig {
    @SerializedName("enable")
    var enable = false

    @SerializedName("enable_multiple_app_ad")
    var enableMultipleAppAd = false

    @SerializedName("ad_refresh_time")
    var adRefreshTime: Int? = null
}
