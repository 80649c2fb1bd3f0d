package lib.page.core

import android.net.Uri
import org.json.JSONArray
import org.json.JSONObject

// The typed values of a div action (TypedValue2: string, number, url, colour, array; integer, dict and
// boolean are IntegerValue, DictValue and BooleanValueAction) and the readers TypedValue2 names: own code,
// written from that caller.

typealias IntegerValueAction = IntegerValue
typealias DictValueAction = DictValue

/** A value of the given type name held as an expression; its hash is taken once. */
open class TypedValueAction<T : Any>(private val type: String, val value: Expression<T>, private val write: (T) -> Any = { it }) :
    JsonSerializable {
    private var cachedHash: Int? = null

    fun computeHash(): Int = cachedHash ?: (this::class.hashCode() + value.hashCode()).also { cachedHash = it }

    override fun toJson(): JSONObject = JSONObject().apply {
        put("type", type)
        JsonWriter.writeExpression(this, "value", value, write)
    }
}

class StringValueAction(value: Expression<String>) : TypedValueAction<String>("string", value)
class NumberValueAction(value: Expression<Double>) : TypedValueAction<Double>("number", value)
class UrlValueAction(value: Expression<Uri>) : TypedValueAction<Uri>("url", value, { it.toString() })
class ColorValueAction(value: Expression<Int>) : TypedValueAction<Int>("color", value, { Color(it).toString() })
class ArrayValueAction(value: Expression<JSONArray>) : TypedValueAction<JSONArray>("array", value)

/** A template that resolves to a typed value. */
interface TypedValueTemplate : ContentReadable<TypedValue2>

/** The templates of the parsing environment, by type name. */
val BannerSource.templates: DescriptorCache<ContentReadable<*>> get() = getAdStates()

fun <T> DescriptorCache<T>.get(templateId: String, json: JSONObject): T? = findTemplate(templateId, json)

fun CommonUtils.invalidValue(json: JSONObject, key: String, value: Any?): ParsingException = json.invalidValue(key, value)

object JsonTypeReader {
    fun readType(json: JSONObject, logger: ScopeSource, env: BannerSource): Any = readTypeField(json, logger)
}

object JsonFields {
    @JvmField val DEFAULT_VALIDATOR: (Any) -> Boolean = JsonReads.ACCEPT_ALL

    fun <R, T : Any> readConvertedExpression(json: JSONObject, key: String, converter: (R) -> T?, logger: ScopeSource, type: TypeHelper<T>): Expression<T> =
        JsonReaders.readExpression(json, key, converter, logger, type)

    fun <T : Any> readExpression(json: JSONObject, key: String, logger: ScopeSource, type: TypeHelper<T>): Expression<T> =
        JsonReaders.readExpression(json, key, { it: T -> it }, logger, type)

    fun readValue(json: JSONObject, key: String, validator: (Any) -> Boolean): Any = JsonReads.read(json, key, validator)
}
