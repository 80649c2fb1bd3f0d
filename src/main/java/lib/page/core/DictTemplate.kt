/*
 * Reads, resolves and writes back a template for a "dict" value. The constructor reads the "value"
 * field from JSON, inheriting from the parent template's field when given. `resolve` combines that
 * field with raw data through `VALUE_READER` into a `DictValue`. `toJson` writes the type tag
 * "dict" and the field back out.
 */
package lib.page.core

import org.json.JSONObject

class DictTemplate(
    env: TemplateEnv,
    parent: DictTemplate?,
    isLenient: Boolean,
    json: JSONObject
) : JsonSerializable, ContentReadable<JsonSerializable> {
    @JvmField
    val value: TemplateField<JSONObject>

    init {
        val logger = env.logger
        // With no parent, null is passed as the fallback field.
        value = TemplateFieldReader.readField(json, "value", isLenient, parent?.value, logger)
    }

    override fun resolve(env: TemplateEnv, rawData: JSONObject): JsonSerializable {
        return DictValue(
            TemplateFieldResolver.resolve(
                value,
                env,
                "value",
                rawData,
                VALUE_READER
            )
        )
    }

    override fun toJson(): JSONObject {
        val json = JSONObject()
        JsonWrites.write(json, "type", "dict")
        FieldWrites.writeField(
            json,
            "value",
            value,
            JsonFieldConverter
        )
        return json
    }

    companion object {
        /**
         * Accepts any `JSONObject` found under the key; the environment argument is ignored.
         */
        @JvmField
        val VALUE_READER: (String, JSONObject, TemplateEnv) -> JSONObject = { key, json, _ ->
            JsonReads.read(json, key, JsonReads.ACCEPT_ALL)
        }
    }
}
