/*
 * Holds the Gson-mapped shapes of the remote ad settings. Each class matches one JSON object, and
 * each SerializedName is the key its field is filled from, so renaming a Kotlin field is safe but
 * changing a SerializedName string breaks parsing.
 */
package lib.page.core

import com.google.gson.annotations.SerializedName

// Remote config values that BaseActivity2 reads with Gson. Absent keys keep these defaults.

class BoxConfig {
    @SerializedName("preload")
    var preload = false

    @SerializedName("location")
    var location: String? = null
}

class DeliveryConfig {
    @SerializedName("queue")
    var queue: String? = null

    @SerializedName("queue_enable")
    var queueEnable = false

    @SerializedName("new_configure")
    var newConfigure: String? = null
}

class OverlayConfig {
    /**
     * Defaults to true, unlike the other flags here, which default to false when their key is
     * missing.
     */
    @SerializedName("specific_os_not_show_ad")
    var specificOsNotShowAd = true

    @SerializedName("popup_repeat")
    var popupRepeat = 0
}

class AppAdConfig {
    @SerializedName("ad_time")
    var adTime = 20000L

    @SerializedName("app_version")
    var appVersion: String? = null

    @SerializedName("emergency_app_version")
    var emergencyAppVersion: String? = null

    /**
     * A nested JSON object read as a KeysetConfig with its own type and key; it stays null when
     * the key is absent.
     */
    @SerializedName("pre_ad_model")
    var preAdModel: PreAdConfig.KeysetConfig? = null

    @SerializedName("flag_write_history")
    var flagWriteHistory = false
}

class DefaultAdSetting {
    @SerializedName("type")
    var type: String? = null

    @SerializedName("key")
    var key: String? = null
}

/**
 * Only a namespace for KeysetConfig, with no fields of its own.
 */
class PreAdConfig {
    class KeysetConfig {
        @SerializedName("type")
        var type: String? = null

        @SerializedName("key")
        var key: String? = null
    }
}
