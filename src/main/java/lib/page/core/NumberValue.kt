/*
 * Template for a "number" value whose "value" field is read from JSON as a Double expression, with
 * the parent template's field and the topLevel flag handed to the field reader. resolve combines
 * this template with raw data into a ParsedNumberValue, and toJson writes the type tag plus the
 * template field.
 */
package lib.page.core

import org.json.JSONObject

/** Template of a value of type "number". */
class NumberValue(
    env: ParsingEnv,
    parent: NumberValue? = null,
    topLevel: Boolean,
    json: JSONObject
) : JsonSerializable, ContentReadable<JsonSerializable> {

    /**
     * Read once at construction, with the same NUMBER_TO_DOUBLE converter and TypeHelpers.DOUBLE
     * check that READER uses, so template parsing and resolving treat input alike.
     */
    val value: TemplateField<Expression<Double>> = TemplateParser.readExpressionField(
        json, "value", topLevel, parent?.value, ColorParser.NUMBER_TO_DOUBLE, env.logger, TypeHelpers.DOUBLE
    )

    override fun resolve(env: ParsingEnv, rawData: JSONObject): JsonSerializable =
        ParsedNumberValue(FieldResolver.resolveExpression(this.value, env, "value", rawData, READER))

    override fun toJson(): JSONObject {
        return JSONObject().apply {
            JsonWriter.write(this, "type", "number", PlainWriteConverter)
            TemplateWriter.writeField(this, "value", value)
        }
    }

    companion object {
        private val READER: (String, JSONObject, ParsingEnv) -> Expression<Double> = { fieldName, jsonObject, env -> JsonReader.readExpression(jsonObject, fieldName, ColorParser.NUMBER_TO_DOUBLE, env.logger, TypeHelpers.DOUBLE) }
    }
}
