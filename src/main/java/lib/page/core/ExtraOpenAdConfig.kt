package lib.page.core

import com.google.gson.annotations.SerializedName
import lib.page.core.util.FirebaseOpenAdConfig

/**
 * Remote config "<app>_extra_open_ad" and "<app>_extra2_open_ad": more ad keysets tried after the
 * primary one when enabled.
 */
class ExtraOpenAdConfig {
    @SerializedName("enable")
    var enable = false

    @SerializedName("keysets")
    var keysets: List<FirebaseOpenAdConfig.KeysetModel>? = null
}
