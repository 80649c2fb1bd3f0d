/*
 * Wraps one boolean expression and writes it as a JSON object whose "type" is "boolean". Its hash
 * is computed once, on first use.
 */
package lib.page.core

import org.json.JSONObject

class BooleanValueAction(val value: Expression<Boolean>
) : JsonSerializable {

  var cachedHash: Int? = null

  fun cachedHashCode(): Int {
    cachedHash?.let {
      return it
    }
    // The hash is the class hash plus the expression's hash, stored for later calls.
    return (BooleanValueAction::class.hashCode() + value.hashCode()).also { cachedHash = it }
  }

  override fun toJson(): JSONObject {
    val jSONObject = JSONObject()
    JsonFieldWriter.writeValue(jSONObject, "type", "boolean", ValueConverter.INSTANCE)
    JsonFieldWriter.writeExpression(jSONObject, "value", value, ExpressionConverter.INSTANCE)
    return jSONObject
  }
}
