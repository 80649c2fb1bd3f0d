/*
 * Holds an integer expression, computes a memoised hash from its class and that expression, and
 * writes itself to JSON under a fixed "integer" type tag.
 */
package lib.page.core

import org.json.JSONObject

/** Value of type "integer" backed by an expression. */
class IntegerValue(
    /** Numeric value. */
    val value: Expression<Long>
) : JsonSerializable {

    /**
     * Null until computeHash first runs; from then on every call returns this stored sum without
     * recomputing it.
     */
    private var cachedHash: Int? = null
    fun computeHash(): Int {
        cachedHash?.let { return it }

        var result = IntegerValue::class.hashCode() + value.hashCode()
        cachedHash = result
        return result
    }

    override fun toJson(): JSONObject {
        return JSONObject().apply {
            JsonWriter.write(this, "type", "integer", PlainWriteConverter)
            JsonWriter.writeExpression(this, "value", value, JsonWriter.ExpressionWriteConverter)
        }
    }

}
