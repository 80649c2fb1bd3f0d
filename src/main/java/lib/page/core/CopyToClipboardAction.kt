/*
 * Template for a copy-to-clipboard action. The constructor reads the "content" field from JSON,
 * falling back to the parent's field. resolve then turns the template into a concrete
 * CopyToClipboardActionValue against the raw data, using CONTENT_READER. toJson writes the field
 * back with the type "copy_to_clipboard".
 */
package lib.page.core

import org.json.JSONObject

class CopyToClipboardAction(env: ParsingEnv, parent: CopyToClipboardAction?, topLevel: Boolean, json: JSONObject
) : JsonSerializable, ContentReadable<JsonSerializable> {
  val content: TemplateField<CopyToClipboardContentTemplate> = TemplateFieldReader.readField(
    json,
    "content",
    topLevel,
    parent?.content,
    CopyToClipboardContentTemplate.CREATOR,
    env.getAdConfig(),
    env
  )

  override fun resolve(env: ParsingEnv, rawData: JSONObject): JsonSerializable {
    return CopyToClipboardActionValue(
      TemplateFieldResolver.resolve(this.content, env, "content", rawData, CONTENT_READER)
    )
  }

  override fun toJson(): JSONObject {
    var jSONObject: JSONObject = JSONObject()
    TemplateFieldWriter.writeField(jSONObject, "content", this.content);
    JsonFieldWriter.writeValue(
      jSONObject,
      "type",
      "copy_to_clipboard",
      ValueConverter.INSTANCE
    )
    return jSONObject;
  }

  companion object {
    /**
     * Reads the content object stored under the given key through its CREATOR. The cast throws if
     * the reader returns another type.
     */
    @JvmField
    val CONTENT_READER: (String, JSONObject, ParsingEnv) -> CopyToClipboardContent = { key, json, env ->
      // result is not used
      env.getAdConfig()
      JsonReader.read(json, key, CopyToClipboardContent.CREATOR, env) as CopyToClipboardContent
    }
  }
}
