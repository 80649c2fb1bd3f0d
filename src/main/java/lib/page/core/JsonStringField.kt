/*
 * Represents a named string value that serializes to a JSON object with name, type and value keys.
 * The type key is always string. It also keeps a lazily cached hash.
 */
package lib.page.core

import org.json.JSONException
import org.json.JSONObject

class JsonStringField(val name: String, val value: String) : JsonSerializable {

    private var cachedHash: Int? = null
    fun computeHash(): Int {
        // Computed once on first call. Since name and value are immutable, the cached sum stays
        // valid. Swapping name and value gives the same hash.
        return cachedHash ?: (JsonStringField::class.hashCode() + name.hashCode() + value.hashCode()).also { cachedHash = it }
    }

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        val obj = JSONObject()
        JsonPutter.putValue(obj, "name", name)
        JsonPutter.putValue(obj, "type", "string")
        JsonPutter.putValue(obj, "value", value)
        return obj
    }
}
