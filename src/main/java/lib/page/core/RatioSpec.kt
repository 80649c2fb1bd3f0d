/*
 * Wraps one double expression, which CREATOR parses from JSON and toJson writes back, and keeps a
 * hash code that is built once and then reused.
 */
package lib.page.core

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds a ratio expression, written to JSON under the "ratio" key.
 */
class RatioSpec(
    val ratio: Expression<Double>,
) : JsonSerializable {
    var cachedHashCode: Int? = null

    /**
     * On the first call the hash is the class's hash plus the ratio's hash; it is stored in the
     * field and returned unchanged on later calls.
     */
    fun cachedHashCode(): Int {
        var result = cachedHashCode
        if (result == null) {
            result = RatioSpec::class.hashCode()
            result += ratio.hashCode()
            cachedHashCode = result
        }
        return result
    }

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        return JSONObject().apply {
            JsonWriter.writeExpression(this, "ratio", ratio)
        }
    }

    companion object {
        @JvmField
        val RATIO_VALIDATOR = ValueValidator(7)


        /**
         * Reads "ratio" as an expression, converting numbers to Double and checking each value
         * with RATIO_VALIDATOR, and reports problems through the environment's logger.
         */
        @JvmField
        val CREATOR: (ParsingEnvironment, JSONObject) -> RatioSpec = { env, json ->
            val logger = env.logger
            RatioSpec(
                JsonParser.readExpression(
                    json,
                    "ratio",
                    ValueConverters.NUMBER_TO_DOUBLE,
                    RATIO_VALIDATOR,
                    logger,
                    TypeHelpers.DOUBLE
                )
            )
        }
    }
}
