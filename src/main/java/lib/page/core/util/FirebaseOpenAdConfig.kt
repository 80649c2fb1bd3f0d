/*
 * Gson model of an ad configuration with nested per-unit settings. Every property carries a
 * SerializedName and a default initializer, so keys missing from the JSON keep the values shown
 * here. MultiUnit maps names to KeysetModel entries. KeysetModel turns its list of single-entry
 * maps into one flat key map on demand.
 */
package lib.page.core.util

import com.google.gson.annotations.SerializedName
import lib.page.core.AppConfig
import lib.page.core.R

class FirebaseOpenAdConfig {
    @SerializedName("is_show")
    var `is_show` = false

    @SerializedName("ad_unit_id")
    var ad_unit_id = ""

    @SerializedName("only_rectangle")
    var onlyRectangle = false

    /**
     * The default comes from AppConfig, so it follows the app constant unless the JSON overrides
     * it.
     */
    @SerializedName("compatible_android_go")
    var compatibleAndroidGo = AppConfig.COMPATIBLE_ANDROID_GO

    @SerializedName("multi_unit")
    var multiUnit: MultiUnit? = null

    @SerializedName("interstitial_native_ad")
    var interstitionNativeAd: MultiUnit? = null

    @SerializedName("show_weather")
    var showWeather = true

    @SerializedName("weather_sample_image")
    var weatherSampleImage: String? = null

    /**
     * Building an instance reads a string resource through AppConfig's context, so that context
     * must be available first.
     */
    @SerializedName("weather_sample_name")
    var weatherSampleName: String = AppConfig.getAppContext().getString(R.string.hawaii)

    @SerializedName("weather_sample_lat")
    var weatherSampleLat = 21.280693

    @SerializedName("weather_sample_lon")
    var weatherSampleLon = -157.834549

    class KeysetModel {
        /**
         * Cache filled by getKeySet; it has no SerializedName of its own.
         */
        val keyMap = HashMap<String, String>()

        @SerializedName("act_resume")
        var actResume = false

        @SerializedName("key")
        var keyList: List<Map<String, String>>? = null

        @SerializedName("type")
        var type = ""

        @SerializedName("name")
        var name = ""

        @SerializedName("ad_size")
        var adSize = ""

        @SerializedName("is_show")
        var isShow = false

        @SerializedName("count")
        var count = 0

        @SerializedName("duration")
        var duration = 5000L

        @SerializedName("mediation")
        var mediation = 1

        /** The same map under the property name the ad modules read. */
        @get:JvmName("keySetMap")
        val keySet: HashMap<String, String> get() = getKeySet()

        /**
         * Builds the map only while it is empty. Later calls return the cached map even if keyList
         * has changed. Null values are skipped, and a key that repeats takes its last value:
         * [{"a":"1"},{"a":"2","b":"3"}] gives {a=2, b=3}. If every entry is empty, the rebuild is
         * tried again on each call.
         */
        fun getKeySet(): HashMap<String, String> {
            if (keyMap.isEmpty() && keyList != null) {
                for (key in keyList!!) {
                    for (s in key.keys) {
                        key[s]?.let {
                            keyMap[s] = it
                        }
                    }
                }
            }
            return keyMap
        }

        /**
         * Only type and name are printed, which keeps key values out of logs.
         */
        override fun toString(): String {
            return "type: $type, name: $name"
        }
    }

    /**
     * list and event_list stay raw strings and are not parsed in this model.
     */
    class MultiUnit {
        @SerializedName("keyset")
        var keyset: HashMap<String, KeysetModel>? = null

        @SerializedName("list")
        var list: String? = null

        @SerializedName("event_list")
        var event_list: String? = null

        @SerializedName("always_open")
        var alwaysOpen = false

        @SerializedName("loop_count")
        var loopCount = 1

        @SerializedName("default_duration")
        var defaultDuration = 5000L
    }
}
