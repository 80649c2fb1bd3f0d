/*
 * Template for an integer value: the constructor reads a "value" expression field, inheriting from
 * the parent template's field when given, resolve builds an IntegerValue from it, and toJson
 * writes it back.
 */
package lib.page.core

import org.json.JSONObject

internal class IntegerValueTemplate(
    env: BannerSource,
    parent: IntegerValueTemplate?,
    topLevel: Boolean,
    json: JSONObject
) : JsonSerializable, ContentReadable<JsonSerializable> {

    val valueField: ValueField<Expression<Long>> =
        TemplateFieldReader.readExpressionField(json, "value", topLevel, parent?.valueField, ColorParser.numberToLong, env.adConfig, TypeHelpers.integerType)

    /**
     * Resolves valueField against rawData, falling back to IntegerValueReader for the "value" key.
     */
    override fun resolve(env: BannerSource, rawData: JSONObject): JsonSerializable {
        return IntegerValue(
            value = FieldResolver.resolve(valueField, env, "value", rawData, VALUE_READER)
        )
    }

    /**
     * Output always carries type "integer" next to the stored value field.
     */
    override fun toJson(): JSONObject {
        return JSONObject().apply {
            JsonWriter.write(this, "type", "integer", PlainValueConverter.INSTANCE)
            TemplateFieldWriter.writeExpressionField(this, "value", valueField)
        }
    }

    companion object {
        val VALUE_READER = IntegerValueReader
    }
}
