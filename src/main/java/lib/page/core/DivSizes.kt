/*
 * Models the three kinds of div size and their JSON. Each kind writes a "type" tag plus its fields
 * that are set. Fixed sizes and wrap-content bounds read "value" as a long and take "unit" through
 * unitOf, which falls back to DP when the key is absent. fingerprint adds the class's hash to the
 * hash of each part, with a null part counting as 0. The helper objects below check that a key
 * exists before reading it, so an absent key gives null rather than an error, while a present but
 * invalid value still throws.
 */
package lib.page.core

import org.json.JSONObject

// The sizes of a div (DivSize): fixed, match-parent with a weight, wrap-content with bounds. Own code,
// written from DivSize's parser; fingerprint is the value's hash, toJson its JSON.

private fun unitOf(json: JSONObject, env: BannerSource): Expression<DivSizeUnit> =
    JsonFieldParser.readOptionalExpression(json, "unit", DivSizeUnit.FROM_STRING, env.logger, TypeHelper<DivSizeUnit> { it is String })
        ?: Expression.constant(DivSizeUnit.DP)

/**
 * Each null argument is skipped; DivSizeBound passes a null type, so a bound has no "type" key.
 * The unit's raw value is cast to DivSizeUnit and written as its value string.
 */
private fun JSONObject.putSize(type: String?, value: Expression<*>?, unit: Expression<DivSizeUnit>?): JSONObject = apply {
    type?.let { put("type", it) }
    value?.let { put("value", it.rawValue()) }
    unit?.let { put("unit", (it.rawValue() as DivSizeUnit).value) }
}

class DivFixedSize(val value: Expression<Long>, val unit: Expression<DivSizeUnit>) : JsonSerializable {
    /**
     * Int addition wraps on overflow, and different parts can add up to the same sum, so equal
     * fingerprints do not prove equal sizes.
     */
    fun fingerprint(): Int = javaClass.hashCode() + value.hashCode() + unit.hashCode()
    override fun toJson(): JSONObject = JSONObject().putSize("fixed", value, unit)

    companion object {
        // value is required: readExpression throws ParsingException when it is missing or fails
        // the long type check, while a missing unit becomes DP.
        fun fromJson(env: BannerSource, json: JSONObject): DivFixedSize =
            DivFixedSize(JsonReaders.readExpression(json, "value", { it: Number -> it.toLong() }, env.logger, TypeHelpers.LONG), unitOf(json, env))
    }
}

class DivMatchParentSize(val weight: Expression<Double>?) : JsonSerializable {
    /**
     * With no weight, the hash is the class hash alone.
     */
    fun fingerprint(): Int = javaClass.hashCode() + (weight?.hashCode() ?: 0)
    override fun toJson(): JSONObject = JSONObject().apply {
        // type is always written and weight only when set, so an unweighted size writes just its
        // type.
        put("type", "match_parent")
        weight?.let { put("weight", it.rawValue()) }
    }

    /**
     * The check is strict, so a weight of 0.0 fails while 0.5 passes.
     */
    companion object {
        /** A weight must be greater than 0. */
        @JvmField val WEIGHT_VALIDATOR: (Double) -> Boolean = { it > 0.0 }
    }
}

class DivWrapContentSize(val constrained: Expression<Boolean>?, val maxSize: DivSizeBound?, val minSize: DivSizeBound?) : JsonSerializable {
    fun fingerprint(): Int = javaClass.hashCode() + (constrained?.hashCode() ?: 0) + (maxSize?.hashCode() ?: 0) + (minSize?.hashCode() ?: 0)
    override fun toJson(): JSONObject = JSONObject().apply {
        put("type", "wrap_content")
        constrained?.let { put("constrained", it.rawValue()) }
        // Bounds nest as objects under max_size and min_size, and each has no "type" key because
        // putSize is given a null type.
        maxSize?.let { put("max_size", it.toJson()) }
        minSize?.let { put("min_size", it.toJson()) }
    }

    /** A bound of a wrap-content size. */
    class DivSizeBound(val value: Expression<Long>, val unit: Expression<DivSizeUnit>) : JsonSerializable {
        override fun toJson(): JSONObject = JSONObject().putSize(null, value, unit)

        companion object {
            @JvmField
            val CREATOR: (BannerSource, JSONObject) -> DivSizeBound = { env, json ->
                DivSizeBound(JsonReaders.readExpression(json, "value", { it: Number -> it.toLong() }, env.logger, TypeHelpers.LONG), unitOf(json, env))
            }
        }
    }
}

/** A size template of a type of its own. */
interface DivSizeTemplate : ContentReadable<DivSize>

object JsonPropertyReader {
    /**
     * org.json's optString gives an empty string for a missing key, so both a missing type and a
     * type given as "" are logged and thrown as ParsingException.
     */
    fun readType(json: JSONObject, logger: ScopeSource, env: BannerSource): Any =
        json.optString("type").ifEmpty { throw ParsingException("Value for key 'type' is missing").also { logger.logError(it) } }
}

object JsonFieldParser {
    /**
     * Unlike readConverted, which throws on a missing key, this gives null; a present but invalid
     * value still throws.
     */
    fun <R, T : Any> readOptionalExpression(json: JSONObject, key: String, converter: (R) -> T?, logger: ScopeSource, type: TypeHelper<T>): Expression<T>? =
        if (json.has(key)) JsonReaders.readExpression(json, key, converter, logger, type) else null

    fun <R, T : Any> readOptionalValidatedExpression(
        json: JSONObject, key: String, converter: (R) -> T?, validator: (T) -> Boolean, logger: ScopeSource, type: TypeHelper<T>
    ): Expression<T>? = if (json.has(key)) JsonReaders.readValidatedExpression(json, key, converter, validator, logger, type) else null

    /**
     * JsonFieldReader.readObject gives null both for a missing or non-object key and for an object
     * that creator rejects with ParsingException.
     */
    fun <T> readOptionalObject(json: JSONObject, key: String, creator: (BannerSource, JSONObject) -> T, logger: ScopeSource, env: BannerSource): T? =
        JsonFieldReader.readObject(json, key, creator, logger, env)
}

object ParsingExceptions {
    /**
     * The message names the key and the value's string form; key "unit" with value 5 reads: Value
     * '5' for key 'unit' has a type that is not known.
     */
    fun typeMismatch(json: JSONObject, key: String, value: Any?): ParsingException =
        ParsingException("Value '$value' for key '$key' has a type that is not known")
}
