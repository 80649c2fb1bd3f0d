/*
 * Holds an index expression and a variable-name expression and writes them as a JSON object tagged
 * "array_remove_value". Its hash is computed once and then memoized.
 */
package lib.page.core

import org.json.JSONObject

class ArrayRemoveValueAction(
  val index: Expression<Long>,
  val variableName: Expression<String>
) : JsonSerializable {

  var cachedHash: Int? = null

  /**
   * The first call sums the class hash and both expression hashes and stores the result in
   * cachedHash. Later calls return the stored value without recomputing it.
   */
  fun cachedHashCode(): Int {
    cachedHash?.let {
      return it
    }
    return (ArrayRemoveValueAction::class.hashCode() + index.hashCode() + variableName.hashCode())
      .also { cachedHash = it }
  }

  override fun toJson(): JSONObject {
    val jSONObject = JSONObject()
    JsonFieldWriter.writeExpression(jSONObject, "index", index, ExpressionConverter.INSTANCE)
    JsonFieldWriter.writeValue(jSONObject, "type", "array_remove_value", ValueConverter.INSTANCE)
    JsonFieldWriter.writeExpression(jSONObject, "variable_name", variableName, ExpressionConverter.INSTANCE)
    return jSONObject
  }
}
