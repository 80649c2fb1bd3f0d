/*
 * Wraps a Uri expression, writes it as a JSON object with type "url" and the expression under
 * "value", and caches a hash.
 */
package lib.page.core

import android.net.Uri

import org.json.JSONObject

class UrlValue(val value: Expression<Uri>) : JsonSerializable {

    private var cachedHash: Int? = null

    /**
     * The first call adds the class object's hash to value's hash and stores the sum in
     * cachedHash; later calls return that stored number.
     */
    fun hashValue(): Int {
        val precalculatedHash = cachedHash
        if (precalculatedHash != null) {
            return precalculatedHash
        }
        val hash = UrlValue::class.hashCode() + value.hashCode()
        cachedHash = hash
        return hash
    }

    override fun toJson(): JSONObject {
        val result = JSONObject()
        JsonWriter.writeValue(result, "type", "url", ValueConverters.IDENTITY)
        val uriConverter = UriConverters.TO_STRING
        // The Uri expression is written through UriConverters.TO_STRING, while the type field uses
        // the identity converter.
        JsonWriter.writeExpression(result, "value", value, uriConverter)
        return result
    }
}
