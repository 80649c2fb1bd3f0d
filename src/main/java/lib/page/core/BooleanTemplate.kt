/*
 * Template for a boolean value whose one field, "value", is read from JSON as a boolean
 * expression, passing along the parent template's field when a parent is given. resolve turns that
 * field into a concrete expression from the raw data with VALUE_READER and wraps it in a
 * BooleanValueAction, and toJson writes it back tagged with type "boolean".
 */
package lib.page.core

import org.json.JSONException
import org.json.JSONObject

class BooleanTemplate(env: BannerSource, parent: BooleanTemplate?, topLevel: Boolean, json: JSONObject) : JsonSerializable, ContentReadable<JsonSerializable> {
    val value: TemplateField<Expression<Boolean>> = TemplateFieldReader.readExpressionField(json, "value", topLevel, parent?.value, ValueConverters.TO_BOOLEAN, env.getAdConfig(), TypeHelpers.BOOLEAN)

    class ValueReader : Function3<String, JSONObject, BannerSource, Expression<Boolean>> {
        override fun invoke(key: String, json: JSONObject, env: BannerSource): Expression<Boolean> {
            return JsonReaders.readExpression(json, key, ValueConverters.TO_BOOLEAN, env.getAdConfig(), TypeHelpers.BOOLEAN)
        }
    }

    override fun resolve(env: BannerSource, rawData: JSONObject): JsonSerializable {
        // The key "value" must match the one used in the field initializer and in toJson, since
        // all three address the same JSON entry.
        val value: Expression<Boolean> = FieldResolver.resolveExpression(this.value, env, "value", rawData, BooleanTemplate.VALUE_READER)
        return BooleanValueAction(value)
    }

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        JsonWriter.write(jsonObject, "type", "boolean", TypeValueConverter.INSTANCE)
        FieldWriter.writeExpressionField(jsonObject, "value", value)
        return jsonObject
    }

    companion object {
        val VALUE_READER: Function3<String, JSONObject, BannerSource, Expression<Boolean>> = ValueReader()
    }
}
