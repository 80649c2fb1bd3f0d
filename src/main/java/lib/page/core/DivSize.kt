/*
 * Models a size as fixed, match-parent or wrap-content, each wrapping its own value, and builds
 * these from JSON, serializes them and fingerprints them by delegating to that wrapped value.
 */
package lib.page.core

import org.json.JSONObject

sealed class DivSize : JsonSerializable {
    class Fixed(val value: DivFixedSize) : DivSize()
    class MatchParent(val value: DivMatchParentSize) : DivSize()
    class WrapContent(val value: DivWrapContentSize) : DivSize()

    private var cachedHash: Int? = null

    /**
     * The first call adds the variant's class hash to the wrapped value's fingerprint and stores
     * the sum, and later calls return the stored sum.
     */
    fun fingerprint(): Int =
        cachedHash ?: (this::class.hashCode()
                    + when (this) {
            is Fixed -> value.fingerprint()
            is MatchParent -> value.fingerprint()
            is WrapContent -> value.fingerprint()
        }).also {
            cachedHash = it
        }

    /**
     * Returns the wrapped value untyped, so callers must cast it to use it.
     */
    fun value(): Any = when (this){
        is Fixed -> value
        is MatchParent -> value
        is WrapContent -> value
    }

    override fun toJson(): JSONObject = when (this){
        is Fixed -> value.toJson()
        is MatchParent -> value.toJson()
        is WrapContent -> value.toJson()
    }

    companion object {
        /**
         * Reads the type field and picks the variant: "fixed", "wrap_content" and "match_parent"
         * are built directly. Any other type is looked up as a template and resolved, and a
         * template that is not a size template throws a type mismatch.
         */
        val PARSER: Function2<BannerSource, JSONObject, DivSize> = { env, json ->
            val type = JsonPropertyReader.readType(json, env.adConfig, env) as String
            when (type) {
                "fixed" -> Fixed(DivFixedSize.fromJson(env, json))
                "wrap_content" -> {
                    // The ad config is the logger for every optional field read in this branch.
                    val logger = env.adConfig
                    // All three fields are optional, so an object that holds only a type still
                    // yields a wrap-content size.
                    WrapContent(
                        DivWrapContentSize(
                            JsonFieldParser.readOptionalExpression(json, "constrained", ValueConverters.ANY_TO_BOOLEAN, logger, TypeHelpers.BOOLEAN),
                            JsonFieldParser.readOptionalObject(json, "max_size", DivWrapContentSize.DivSizeBound.CREATOR, logger, env),
                            JsonFieldParser.readOptionalObject(json, "min_size", DivWrapContentSize.DivSizeBound.CREATOR, logger, env)
                        ))
                }

                "match_parent" -> MatchParent(
                    DivMatchParentSize(
                        JsonFieldParser.readOptionalValidatedExpression(json, "weight", ValueConverters.NUMBER_TO_DOUBLE, DivMatchParentSize.WEIGHT_VALIDATOR, env.adConfig, TypeHelpers.DOUBLE)
                    ))

                else -> when (val template = env.adStates.findTemplate(type, json)) {
                    is DivSizeTemplate -> template.resolve(env, json)
                    else -> throw ParsingExceptions.typeMismatch(json, "type", type)
                }
            }
        }
    }
}
