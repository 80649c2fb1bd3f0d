/*
 * Gson-mapped ad configuration: the JSON keys ad, house, group and keyset fill the fields. Each
 * keyset becomes a KeysetConfig whose key maps are flattened for AbstractRectAd.
 */
package lib.page.core

import com.google.gson.annotations.SerializedName

class AdConfig3 {
    @SerializedName("ad")
    var adUnit: String? = null

    @SerializedName("house")
    private val house: String? = null

    @SerializedName("group")
    var groups: Array<String>? = null

    @SerializedName("keyset")
    var keysets: HashMap<String, KeysetConfig>? = null

    /** The name RectAdManager reads the keysets under. */
    val keysetMap: HashMap<String, KeysetConfig>? get() = keysets


    class KeysetConfig {
        @SerializedName("use")
        var enabled = false

        @SerializedName("key")
        var keys: List<Map<String, String>>? = null

        @SerializedName("type")
        var type: String? = null

        private val flatValues = HashMap<String, String>()

        /**
         * Merges the maps in list order, so a later map overrides an earlier one with the same
         * key, and null values are skipped. The result is cached once it is non-empty, so later
         * edits to keys are not seen.
         */
        fun getValues(): HashMap<String, String> {
            if (flatValues.isEmpty()) {
                keys?.let {
                    for (map in it) {
                        for (sKey in map.keys) {
                            if (map[sKey] != null) {
                                flatValues[sKey] = map[sKey]!!
                            }
                        }
                    }
                }
            }
            return flatValues
        }

        /** The same map under the property name RectAdManager reads. */
        @get:JvmName("valuesMap")
        val values: HashMap<String, String> get() = getValues()
    }
}
