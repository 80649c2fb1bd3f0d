/*
 * Serializes an RTL mirror setting as JSON holding only type rtl_mirror. typeHash computes the
 * class hash on its first call and returns the cached value afterwards.
 */
package lib.page.core

import org.json.JSONObject

class RtlMirrorConfig: JsonSerializable {
    var cachedHash: Int? = null
    fun typeHash(): Int {
        val v = cachedHash
        if (v == null) {
            val calculatedValue = RtlMirrorConfig::class.hashCode()
            cachedHash = calculatedValue
            return calculatedValue
        } else {
            return v
        }
    }
    override fun toJson(): JSONObject {
        fun JSONObject.toJson(): JSONObject {
            write("type", "rtl_mirror", JsonWriteConfig.DEFAULT)
            return this
        }
        return JSONObject().toJson()
    }
}
