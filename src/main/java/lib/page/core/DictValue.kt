/*
 * Wraps a JSONObject so it serialises as a type "dict" entry holding the object, with a cached
 * hash.
 */
package lib.page.core

import org.json.JSONException
import org.json.JSONObject

class DictValue(@JvmField val value: JSONObject) : JsonSerializable {
    @Throws(JSONException::class)
    override fun writeToJson(): JSONObject = JSONObject().apply {
        putJsonValue(this, "type", "dict", WriteConverter.DEFAULT)
        putJsonValue(this, "value", value, WriteConverter.DEFAULT)
    }

    @JvmField
    var cachedHashCode: Int? = null
    /**
     * The first result is stored, so later changes to value do not change the hash.
     */
    fun computeHash(): Int {
        cachedHashCode?.also { return it }
        val hc = DictValue::class.hashCode() + (value.hashCode())
        cachedHashCode = hc
        return hc
    }
}
