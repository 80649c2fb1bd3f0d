/*
 * Template for a number variable: the constructor reads "name" and "value" fields from JSON, each
 * inheriting from the parent template when given. resolve turns both fields into a NumberVariable
 * against rawData, and toJson writes them back.
 */
package lib.page.core

import org.json.JSONObject

class NumberTemplate(
    env: BannerSource,
    parent: NumberTemplate?,
    topLevel: Boolean,
    json: JSONObject
) : JsonSerializable, ContentReadable<NumberVariable> {

    val nameField: ValueField<String> =
        TemplateFieldReader.readField(json, "name", topLevel, parent?.nameField, env.adConfig)

    val valueField: ValueField<Double> =
        TemplateFieldReader.readValueField(json, topLevel, parent?.valueField, ColorParser.numberToDouble, env.adConfig)

    /**
     * Each field resolves from the template or, failing that, from rawData through NameReader or
     * ValueReader.
     */
    override fun resolve(env: BannerSource, rawData: JSONObject): NumberVariable =
        NumberVariable(
            name = FieldResolver.resolve(nameField, env, "name", rawData, NAME_READER),
            value = FieldResolver.resolve(valueField, env, "value", rawData, VALUE_READER)
        )

    /**
     * Keys go out in the order name, type "number", value; both fields pass through
     * IdentityFieldConverter unchanged.
     */
    override fun toJson(): JSONObject =
        JSONObject().apply {
            TemplateFieldWriter.writeField(
                this,
                "name",
                nameField,
                IdentityFieldConverter.INSTANCE
            )
            JsonWriter.write(this, "type", "number", PlainValueConverter.INSTANCE)
            TemplateFieldWriter.writeField(
                this,
                "value",
                valueField,
                IdentityFieldConverter.INSTANCE
            )
        }

    companion object {
        val NAME_READER = NameReader
        val VALUE_READER = ValueReader
    }
}
