/*
 * Reads, resolves and writes the content of a copy-to-clipboard action, whose one field is the
 * text to copy as a string expression. CopyToClipboardContent is built straight from JSON by its
 * CREATOR, while CopyToClipboardContentTemplate keeps the field as a template field until resolve
 * turns it into content. CopyToClipboardActionValue wraps resolved content and writes it together
 * with its type tag.
 */
package lib.page.core

import org.json.JSONObject

// The content of the div part's copy-to-clipboard action (CopyToClipboardAction): own code, written from
// its calls. The content is the text to copy.

class CopyToClipboardContent(val value: Expression<String>) : JsonSerializable {
    /**
     * Only the key "value" is written; the reader of this output must find the text there.
     */
    override fun toJson(): JSONObject = JSONObject().apply { JsonWriter.writeExpression(this, "value", value) }

    companion object {
        @JvmField
        val CREATOR: (BannerSource, JSONObject) -> CopyToClipboardContent = { env, json ->
            CopyToClipboardContent(JsonReaders.readExpression(json, "value", { it: String -> it }, env.logger, ValueValidators.STRING))
        }
    }
}

class CopyToClipboardContentTemplate(env: BannerSource, json: JSONObject) : JsonSerializable, ContentReadable<CopyToClipboardContent> {
    val value: TemplateField<Expression<String>> =
        TemplateFieldReader.readExpressionField(json, "value", false, null, { it: String -> it }, env.logger, ValueValidators.STRING)

    /**
     * The lambda given to FieldResolver reads "value" as a string expression with the same string
     * validator CREATOR uses, so both paths accept the same input.
     */
    override fun resolve(env: BannerSource, rawData: JSONObject): CopyToClipboardContent =
        CopyToClipboardContent(FieldResolver.resolveExpression(value, env, "value", rawData) { key, json, e ->
            JsonReaders.readExpression(json, key, { it: String -> it }, e.logger, ValueValidators.STRING)
        })

    override fun toJson(): JSONObject = JSONObject().apply { TemplateWriter.writeField(this, "value", value) }

    companion object {
        @JvmField
        val CREATOR: (BannerSource, JSONObject) -> CopyToClipboardContentTemplate = { env, json -> CopyToClipboardContentTemplate(env, json) }
    }
}

class CopyToClipboardActionValue(val content: CopyToClipboardContent) : JsonSerializable {
    override fun toJson(): JSONObject = JSONObject().apply {
        put("content", content.toJson())
        // The fixed type tag sits beside the nested content, so the action's JSON always names its
        // kind.
        put("type", "copy_to_clipboard")
    }
}
