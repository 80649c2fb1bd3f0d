/*
 * Holds a blur radius expression, serializes it to JSON with type "blur", and memoizes a hash
 * value.
 */
package lib.page.core

import org.json.JSONObject

class RadiusBlurEffect(
    val radius: Expression<Long>
) : JsonSerializable {

    private var cachedHash: Int? = null

    /**
     * The first call adds the class hash to the radius hash and caches the sum. Every later call
     * returns the cached value.
     */
    fun computeHashCode(): Int {
        cachedHash?.let { 
            return@computeHashCode it 
        }

        var result = RadiusBlurEffect::class.hashCode()
        result += radius.hashCode()
        this.cachedHash = result
        return result
    }

    override fun toJson(): JSONObject {
        val json = JSONObject()
        JsonParser.writeExpression(json, "radius", radius, JsonParser.Converter.INSTANCE)
        JsonParser.write(json, "type", "blur", ValueConverter.INSTANCE)
        return json
    }

    companion object {
        @JvmField
        val SERIALIZER = SharedLambda(12)
    }
}
