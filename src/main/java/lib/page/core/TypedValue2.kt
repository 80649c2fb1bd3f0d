/*
 * Models a typed value as one of eight variants (string, integer, number, color, boolean, url,
 * dict, array), each wrapping its own action object. The variants share a cached hash and JSON
 * output, both delegated to the wrapped object, and the companion's parser builds a variant from
 * JSON by its "type" field. Types outside the eight are resolved through the environment's
 * templates, and anything still unresolved is rejected.
 */
package lib.page.core

import org.json.JSONObject

sealed class TypedValue2 : JsonSerializable {
    /**
     * Null until computeHash first runs; after that the stored hash is returned without
     * recomputing. Setting it back to null forces a recompute.
     */
    var cachedHash: Int? = null

    fun computeHash(): Int {
        var hash = cachedHash
        if (hash != null) {
            return hash
        }
        // The hash is the variant class's hash plus the wrapped value's hash, so the variant class
        // takes part in it; BooleanValue uses cachedHashCode where the others use computeHash.
        hash = this::class.hashCode() + (
                when (this) {
                    is StringValue -> value.computeHash()
                    is IntegerValue -> value.computeHash()
                    is NumberValue -> value.computeHash()
                    is ColorValue -> value.computeHash()
                    is BooleanValue -> value.cachedHashCode()
                    is UrlValue -> value.computeHash()
                    is DictValue -> value.computeHash()
                    is ArrayValue -> value.computeHash()
                }
                )
        cachedHash = hash
        return hash
    }

    override fun toJson(): JSONObject {
        // Each variant emits exactly its wrapped value's JSON; no type field is added here.
        return when (this) {
            is StringValue -> value.toJson()
            is IntegerValue -> value.toJson()
            is NumberValue -> value.toJson()
            is ColorValue -> value.toJson()
            is BooleanValue -> value.toJson()
            is UrlValue -> value.toJson()
            is DictValue -> value.toJson()
            is ArrayValue -> value.toJson()
        }
    }

    /**
     * Wrapped action objects are fixed at construction; only cachedHash changes afterwards.
     */
    class StringValue(
        val value: StringValueAction
    ) : TypedValue2()

    class IntegerValue(
        val value: IntegerValueAction
    ) : TypedValue2()

    class NumberValue(
        val value: NumberValueAction
    ) : TypedValue2()

    class ColorValue(
        val value: ColorValueAction
    ) : TypedValue2()

    class BooleanValue(
        val value: BooleanValueAction
    ) : TypedValue2()

    class UrlValue(
        val value: UrlValueAction
    ) : TypedValue2()

    class DictValue(
        val value: DictValueAction
    ) : TypedValue2()

    class ArrayValue(
        val value: ArrayValueAction
    ) : TypedValue2()

    companion object {
        @JvmField
        val PARSER: Function2<BannerSource, JSONObject, TypedValue2> = TypedValueParser()

        class TypedValueParser : Function2<BannerSource, JSONObject, TypedValue2> {

            override fun invoke(env: BannerSource, json: JSONObject): TypedValue2 {
                // The type field's value is cast to String; a non-String value makes the cast
                // throw.
                val type = JsonTypeReader.readType(json, env.logger, env) as String
                when (type) {
                    "number" -> {
                        // Numbers, urls, booleans, colors and integers go through a converter plus
                        // a type check; strings and arrays only through the type check.
                        return NumberValue(
                            NumberValueAction(
                                JsonFields.readConvertedExpression(
                                json,
                                "value",
                                ValueConverters.TO_NUMBER,
                                env.logger,
                                TypeHelpers.NUMBER,
                                        ))
                        )
                    }
                    "string" -> {
                        return StringValue(
                            StringValueAction(JsonFields.readExpression(
                                json,
                                "value",
                                env.logger,
                                TypeHelpers.STRING)
                        ))
                    }
                    "url" -> {
                        return UrlValue(
                            UrlValueAction(
                                JsonFields.readConvertedExpression(
                                json,
                                "value",
                                ValueConverters.TO_URL,
                                env.logger,
                                TypeHelpers.URL)
                        ))
                    }
                    "dict" -> {
                        // A dict is read as a plain value, not an expression, with the default
                        // validator, and must be a JSONObject or the cast throws.
                        return DictValue(
                            DictValueAction(
                                JsonFields.readValue(
                                json,
                                "value",
                                JsonFields.DEFAULT_VALIDATOR  ) as JSONObject
                            )
                        )
                    }
                    "boolean" -> {
                        return BooleanValue(
                            BooleanValueAction(
                                JsonFields.readConvertedExpression(
                                json,
                                "value",
                                ValueConverters.TO_BOOLEAN,
                                env.logger,
                                TypeHelpers.BOOLEAN)
                        ))
                    }
                    "array" -> {
                        return ArrayValue(
                            ArrayValueAction(
                                JsonFields.readExpression(
                                json,
                                "value",
                                env.logger,
                                TypeHelpers.ARRAY)
                        ))
                    }
                    "color" -> {
                        return ColorValue(
                            ColorValueAction(
                                JsonFields.readConvertedExpression(
                                json,
                                "value",
                                ValueConverters.TO_COLOR,
                                env.logger,
                                TypeHelpers.COLOR)
                        ))
                    }
                    "integer" -> {
                        return IntegerValue(
                            IntegerValueAction(
                                JsonFields.readConvertedExpression(
                                json,
                                "value",
                                ValueConverters.TO_INTEGER,
                                env.logger,
                                TypeHelpers.INTEGER)
                        ))
                    }
                }

                // Reached only when the type matches none of the eight names; a type of "point",
                // for example, is looked up among env's templates.
                val template = env.templates.get(type, json)
                // A template that is not a TypedValueTemplate, or that resolves to null, leads to
                // the invalid-value error below.
                val result = (template as? TypedValueTemplate)?.resolve(env, json)
                if (result != null) {
                    return result
                }
                // The error names the "type" field and the unknown type value.
                throw CommonUtils.invalidValue(json, "type", type)
            }

        }
    }
}
