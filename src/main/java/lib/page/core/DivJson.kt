package lib.page.core

import android.net.Uri
import org.json.JSONObject

// JSON writing and reading of the div part's values (IntegerValue, RatioSpec, NameReader ...): own
// code, written from the callers in this package. A converter maps a value to what JSONObject holds.

/** A div value that writes itself as JSON; toJson and writeToJson name the same thing. */
interface JsonSerializable {
    fun toJson(): JSONObject = writeToJson()
    fun writeToJson(): JSONObject = toJson()
}

class ParsingException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

/** Puts value (converted) under key; a null value leaves the key out. */
private fun <T> JSONObject.putConverted(key: String, value: T?, converter: (T) -> Any?) {
    if (value != null) put(key, converter(value))
}

/** Puts an expression's raw value (converted) under key. */
@Suppress("UNCHECKED_CAST")
private fun <T : Any> JSONObject.putExpression(key: String, expression: Expression<T>?, converter: (T) -> Any?) {
    if (expression != null) put(key, converter(expression.rawValue() as T))
}

/** Identity converter that the writers take where the value goes in as it is. */
open class IdentityConverter : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = value
}

class ValueConverter : IdentityConverter() {
    companion object { @JvmField val INSTANCE = ValueConverter() }
}

class ExpressionConverter : IdentityConverter() {
    companion object { @JvmField val INSTANCE = ExpressionConverter() }
}

object PlainWriteConverter : IdentityConverter()

class WriteConverter : IdentityConverter() {
    companion object { @JvmField val DEFAULT = WriteConverter() }
}

class JsonWriteConfig(val converter: (Any?) -> Any?) {
    companion object { @JvmField val DEFAULT = JsonWriteConfig(IdentityConverter()) }
}

fun JSONObject.write(key: String, value: Any?, config: JsonWriteConfig) = putConverted(key, value, config.converter)

fun <T> putJsonValue(json: JSONObject, key: String, value: T?, converter: (T) -> Any?) = json.putConverted(key, value, converter)

object JsonPutter {
    fun putValue(json: JSONObject, key: String, value: Any?) = json.putConverted(key, value) { it }
}

object JsonFieldWriter {
    fun <T> writeValue(json: JSONObject, key: String, value: T?, converter: (T) -> Any?) = json.putConverted(key, value, converter)
    fun <T : Any> writeExpression(json: JSONObject, key: String, expression: Expression<T>?, converter: (T) -> Any?) =
        json.putExpression(key, expression, converter)
    fun <T> writeConstant(json: JSONObject, key: String, value: T?, converter: (T) -> Any?) = json.putConverted(key, value, converter)
}

object JsonWriter {
    object ExpressionWriteConverter : IdentityConverter()

    fun <T> write(json: JSONObject, key: String, value: T?, converter: (T) -> Any?) = json.putConverted(key, value, converter)
    fun <T> writeValue(json: JSONObject, key: String, value: T?, converter: (T) -> Any?) = json.putConverted(key, value, converter)
    fun <T : Any> writeExpression(json: JSONObject, key: String, expression: Expression<T>?, converter: (T) -> Any? = { it }) =
        json.putExpression(key, expression, converter)
}

object ValueConverters {
    @JvmField val IDENTITY = IdentityConverter()
    @JvmField val NUMBER_TO_DOUBLE: (Any) -> Double? = { NumberCoercion.toDouble(it) }
    @JvmField val TO_LONG: (Number) -> Long = { it.toLong() }
    /** A boolean, or a number 1 / 0. */
    @JvmField val TO_BOOLEAN: (Any) -> Boolean? = { if (it is Number) runCatching { CommonUtils.toBoolean(it.toInt()) }.getOrNull() else it as? Boolean }
    @JvmField val ANY_TO_BOOLEAN = TO_BOOLEAN
    @JvmField val TO_NUMBER: (Number) -> Double = { it.toDouble() }
    @JvmField val TO_INTEGER: (Number) -> Long = TO_LONG
    @JvmField val TO_URL: (String) -> Uri = { Uri.parse(it) }
    @JvmField val TO_COLOR: (String) -> Int? = ColorParser.parser
}

object UriConverters {
    @JvmField val TO_STRING: (Uri) -> String = { it.toString() }
}

/** The type a read value must have, checked before it is converted. */
open class TypeHelper<T>(val isTypeValid: (Any) -> Boolean) {
    companion object { @JvmField val DOUBLE = TypeHelper<Double> { it is Number } }
}

object TypeHelpers {
    @JvmField val DOUBLE = TypeHelper<Double> { it is Number }
    @JvmField val integerType = TypeHelper<Long> { it is Number }
    @JvmField val LONG = integerType
    @JvmField val BOOLEAN = TypeHelper<Boolean> { it is Boolean || it is Number }
    @JvmField val COLOR = TypeHelper<Int> { it is String || it is Number }
    @JvmField val NUMBER = DOUBLE
    @JvmField val INTEGER = integerType
    @JvmField val STRING = TypeHelper<String> { it is String }
    @JvmField val URL = TypeHelper<Uri> { it is String }
    @JvmField val ARRAY = TypeHelper<org.json.JSONArray> { it is org.json.JSONArray }
}

/** Checks a parsed value; the code picks which check: 7 is "greater than 0", others accept all. */
class ValueValidator(val code: Int) {
    fun isValid(value: Any): Boolean = when (code) {
        7 -> (value as? Number)?.toDouble()?.let { it > 0.0 } ?: false
        else -> true
    }
}

object JsonParser {
    class Converter : IdentityConverter() {
        companion object { @JvmField val INSTANCE = Converter() }
    }

    @JvmField val identityTransform: (Any) -> Any = { it }

    fun <T> write(json: JSONObject, key: String, value: T?, converter: (T) -> Any?) = json.putConverted(key, value, converter)
    fun <T : Any> writeExpression(json: JSONObject, key: String, expression: Expression<T>?, converter: (T) -> Any?) =
        json.putExpression(key, expression, converter)

    /** The value under key, transformed; a missing or unconvertible value is a ParsingException. */
    @Suppress("UNCHECKED_CAST")
    fun <R, T> read(json: JSONObject, key: String, transform: (R) -> Any?): T {
        val raw = json.opt(key) ?: throw ParsingException("Value for key '$key' is missing")
        val value = try { transform(raw as R) } catch (e: ClassCastException) { null }
        return value as? T ?: throw ParsingException("Value '$raw' for key '$key' is not valid")
    }

    fun <R, T : Any> readExpression(
        json: JSONObject, key: String, converter: (R) -> T?, logger: ScopeSource, type: TypeHelper<T>
    ): Expression<T> = readExpression(json, key, converter, ValueValidator(0), logger, type)

    fun <R, T : Any> readOptionalExpression(
        json: JSONObject, key: String, converter: (R) -> T?, logger: ScopeSource, default: Expression<T>, type: TypeHelper<T>
    ): Expression<T>? = if (json.has(key)) readExpression(json, key, converter, logger, type) else default

    fun <R, T : Any> readOptionalValidatedExpression(
        json: JSONObject, key: String, converter: (R) -> T?, validator: (T) -> Boolean, logger: ScopeSource, default: Expression<T>, type: TypeHelper<T>
    ): Expression<T>? {
        return if (json.has(key)) Expression.constant(readValidated(json, key, converter, validator, logger, type)) else default
    }

    /** A constant expression of the converted value; a value of the wrong type or that fails the validator is a ParsingException. */
    @Suppress("UNCHECKED_CAST")
    fun <R, T : Any> readExpression(
        json: JSONObject, key: String, converter: (R) -> T?, validator: ValueValidator, logger: ScopeSource, type: TypeHelper<T>
    ): Expression<T> {
        val raw = json.opt(key) ?: throw ParsingException("Value for key '$key' is missing")
        val value = if (type.isTypeValid(raw)) converter(raw as R) else null
        if (value == null || !validator.isValid(value)) {
            val error = ParsingException("Value '$raw' for key '$key' is not valid")
            logger.logError(error)
            throw error
        }
        return Expression.constant(value)
    }
}

/** A shared serializer lambda, told apart by its id. */
class SharedLambda(val id: Int)
