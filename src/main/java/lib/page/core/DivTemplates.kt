/*
 * Reads template fields from JSON, resolves them against raw data, and writes them back.
 * TemplateField.read picks, in this order, a "$key" reference, an own value under key, the
 * parent's field, or Absent. The reader objects differ only in how the value is converted and
 * checked, and they end in readConverted or readValidated. valueFrom and TemplateFieldResolver
 * turn a field into a value: an own value directly or through its template, and a reference or
 * absent field through the reader on the raw data. putField is the one writer behind the writer
 * objects.
 */
package lib.page.core

import org.json.JSONObject

// Template fields of the div part's templates (BooleanTemplate, IntegerValueTemplate, DictTemplate,
// NumberValue): own code, written from those callers. A template's field holds a value of its own, a
// reference "$name" to a key of the raw data it is resolved against, or nothing; a field that the
// template's JSON lacks is taken from the parent template.

sealed class TemplateField<T> {
    /**
     * An own value, read and converted while the template is parsed.
     */
    class Value<T>(val value: T) : TemplateField<T>()
    /**
     * key names the raw-data key to look up, which can differ from the field's own key.
     */
    class Reference<T>(val key: String) : TemplateField<T>()
    class Absent<T> : TemplateField<T>()

    companion object {
        /** The field under key: "$key" names a reference, key a value (read by read), else the parent's. */
        fun <T> read(json: JSONObject, key: String, parent: TemplateField<T>?, read: () -> T): TemplateField<T> = when {
            // A reference wins over an own value: with both "$size" and "size" present, the field
            // is a Reference. optString gives an empty string for a missing "$key", which falls
            // through to the next case.
            json.optString("$$key").isNotEmpty() -> Reference(json.getString("$$key"))
            // read runs only in this case, so a bad value throws only when the template itself has
            // the key, and the parent is then never used.
            json.has(key) -> Value(read())
            // The parent's field is returned as it is, so a child also inherits a parent's
            // reference.
            parent != null -> parent
            else -> Absent()
        }
    }
}

typealias ValueField<T> = TemplateField<T>

/** Reads a field's value and converts it; a wrong type or a failed check is a ParsingException, logged. */
@Suppress("UNCHECKED_CAST")
internal fun <R, T : Any> readConverted(json: JSONObject, key: String, converter: (R) -> T?, logger: ScopeSource, type: TypeHelper<T>): T {
    // opt gives null only for a missing key, which throws without logging; org.json's
    // JSONObject.NULL is not null, so it goes on to the type check.
    val raw = json.opt(key) ?: throw ParsingException("Value for key '$key' is missing")
    // isTypeValid runs first, so a value of the wrong JSON type never reaches the converter. A
    // ClassCastException raised inside the converter, such as a String handed to a Number
    // converter, counts as invalid rather than escaping.
    val value = try { if (type.isTypeValid(raw)) converter(raw as R) else null } catch (e: ClassCastException) { null }
    // A failed type check, a null from the converter and a cast error all end here, logged and
    // then thrown.
    return value ?: ParsingException("Value '$raw' for key '$key' is not valid").let { logger.logError(it); throw it }
}

object TemplateFieldReader {
    /**
     * The value is read at parse time and held as a constant expression, so a bad value fails when
     * the template is parsed, not when it is resolved.
     */
    fun <R, T : Any> readExpressionField(
        json: JSONObject, key: String, topLevel: Boolean, parent: TemplateField<Expression<T>>?,
        converter: (R) -> T?, logger: ScopeSource, type: TypeHelper<T>
    ): TemplateField<Expression<T>> = TemplateField.read(json, key, parent) { Expression.constant(readConverted(json, key, converter, logger, type)) }

    /** A field holding a template that creator builds from the object under key. */
    fun <T> readField(
        json: JSONObject, key: String, topLevel: Boolean, parent: TemplateField<T>?,
        creator: (BannerSource, JSONObject) -> T, logger: ScopeSource, env: BannerSource
    ): TemplateField<T> = TemplateField.read(json, key, parent) {
        // A key holding a non-object, such as a number, is logged and thrown. A ParsingException
        // thrown by creator is not caught here.
        creator(env, json.optJSONObject(key) ?: throw ParsingException("Value for key '$key' is not an object").also { logger.logError(it) })
    }

    /**
     * A value that fails validator is logged and thrown; with a non-negative check, a width of -1
     * fails while 0 passes.
     */
    fun <R, T : Any> readValidatedExpressionField(
        json: JSONObject, key: String, topLevel: Boolean, parent: TemplateField<Expression<T>>?,
        converter: (R) -> T?, validator: (T) -> Boolean, logger: ScopeSource, type: TypeHelper<T>
    ): TemplateField<Expression<T>> = TemplateField.read(json, key, parent) { Expression.constant(readValidated(json, key, converter, validator, logger, type)) }

    /**
     * This behaves exactly as readExpressionField: a missing key with no parent gives Absent in
     * both.
     */
    fun <R, T : Any> readOptionalExpressionField(
        json: JSONObject, key: String, topLevel: Boolean, parent: TemplateField<Expression<T>>?,
        converter: (R) -> T?, logger: ScopeSource, type: TypeHelper<T>
    ): TemplateField<Expression<T>> = readExpressionField(json, key, topLevel, parent, converter, logger, type)

    fun <T> readObjectField(
        json: JSONObject, key: String, topLevel: Boolean, parent: TemplateField<T>?,
        creator: (BannerSource, JSONObject) -> T, logger: ScopeSource, env: BannerSource
    ): TemplateField<T> = readField(json, key, topLevel, parent, creator, logger, env)

    /**
     * The type check accepts any non-null value and the identity converter keeps it, so the field
     * holds the JSON value as it was read.
     */
    fun <T : Any> readField(json: JSONObject, key: String, topLevel: Boolean, parent: TemplateField<T>?, logger: ScopeSource): TemplateField<T> =
        TemplateField.read(json, key, parent) { readConverted<T, T>(json, key, { it }, logger, TypeHelper { true }) }

    /** The field under "value", converted (NumberTemplate). */
    fun <R, T : Any> readValueField(json: JSONObject, topLevel: Boolean, parent: TemplateField<T>?, converter: (R) -> T?, logger: ScopeSource): TemplateField<T> =
        TemplateField.read(json, "value", parent) { readConverted(json, "value", converter, logger, TypeHelper { true }) }
}

object TemplateParser {
    fun <R, T : Any> readExpressionField(
        json: JSONObject, key: String, topLevel: Boolean, parent: TemplateField<Expression<T>>?,
        converter: (R) -> T?, logger: ScopeSource, type: TypeHelper<T>
    ): TemplateField<Expression<T>> = TemplateFieldReader.readExpressionField(json, key, topLevel, parent, converter, logger, type)
}

/** The field's value: its own, the raw data's under its reference, or the raw data's under key. */
private fun <T> TemplateField<T>.valueFrom(env: BannerSource, key: String, rawData: JSONObject, reader: (String, JSONObject, BannerSource) -> T?): T =
    when (this) {
        is TemplateField.Value -> value
        is TemplateField.Reference -> reader(this.key, rawData, env)
        is TemplateField.Absent -> reader(key, rawData, env)
    } ?: throw ParsingException("Value for key '$key' is missing")

/**
 * These resolvers turn a ParsingException into null, which makes a field optional, whether the raw
 * data lacks the key or the reader itself throws.
 */
object FieldResolver {
    // An Absent field whose reader returns null gives null here, while resolveExpression throws
    // for the same input.
    fun <T : Any> resolveOptionalExpression(
        field: TemplateField<Expression<T>>, env: BannerSource, key: String, rawData: JSONObject,
        reader: (String, JSONObject, BannerSource) -> Expression<T>?
    ): Expression<T>? = try { field.valueFrom(env, key, rawData, reader) } catch (e: ParsingException) { null }

    /** A template field resolved through its template, or read; null where there is no value. */
    fun <T : ContentReadable<V>, V> resolveOptionalObject(
        field: TemplateField<T>, env: BannerSource, key: String, rawData: JSONObject, reader: (String, JSONObject, BannerSource) -> V?
    ): V? = try { TemplateFieldResolver.resolve(field, env, key, rawData, reader) } catch (e: ParsingException) { null }

    // The cast to T? is an unchecked generic cast, so no type check is done at this point.
    @Suppress("UNCHECKED_CAST")
    fun <T> resolveRequired(field: TemplateField<T>, env: BannerSource, key: String, rawData: JSONObject, reader: (String, JSONObject, BannerSource) -> Any?): T =
        field.valueFrom(env, key, rawData) { k, json, e -> reader(k, json, e) as T? }

    /** As resolveRequired, but null where the raw data holds no value. */
    fun <T> resolveOptional(field: TemplateField<T>, env: BannerSource, key: String, rawData: JSONObject, reader: (String, JSONObject, BannerSource) -> Any?): T? =
        try { resolveRequired(field, env, key, rawData, reader) } catch (e: ParsingException) { null }

    // Throws ParsingException when the reader finds nothing, with the field's own key in the
    // message even when a reference named another key.
    fun <T> resolve(field: TemplateField<T>, env: BannerSource, key: String, rawData: JSONObject, reader: (String, JSONObject, BannerSource) -> T?): T =
        field.valueFrom(env, key, rawData, reader)

    fun <T : Any> resolveExpression(
        field: TemplateField<Expression<T>>, env: BannerSource, key: String, rawData: JSONObject,
        reader: (String, JSONObject, BannerSource) -> Expression<T>?
    ): Expression<T> = field.valueFrom(env, key, rawData, reader)
}

/**
 * Unlike valueFrom, an own value here is itself a template and is resolved against the same raw
 * data, so nested templates resolve through their own resolve.
 */
object TemplateFieldResolver {
    /** A template field resolves through its template; a reference or an absent field through the reader. */
    @JvmName("resolveTemplate")
    fun <T : ContentReadable<V>, V> resolve(field: TemplateField<T>, env: BannerSource, key: String, rawData: JSONObject, reader: (String, JSONObject, BannerSource) -> V?): V =
        when (field) {
            is TemplateField.Value -> field.value.resolve(env, rawData)
            is TemplateField.Reference -> reader(field.key, rawData, env)
            is TemplateField.Absent -> reader(key, rawData, env)
        } ?: throw ParsingException("Value for key '$key' is missing")

    fun <T> resolve(field: TemplateField<T>, env: BannerSource, key: String, rawData: JSONObject, reader: (String, JSONObject, BannerSource) -> T?): T =
        field.valueFrom(env, key, rawData, reader)
}

/** Writes a field: its value (converted; an expression as its raw value) under key, a reference under "$key". */
private fun <T> JSONObject.putField(key: String, field: TemplateField<T>, converter: (Any) -> Any? = { it }) {
    // A Value holding null writes nothing. An expression is unwrapped to its raw value before
    // converter runs. For key "width", a reference to "w" writes "$width": "w", the form
    // TemplateField.read parses back. Absent writes nothing, so an inherited Absent leaves no key.
    when (field) {
        is TemplateField.Value -> field.value?.let { put(key, converter(if (it is Expression<*>) it.rawValue() else it)) }
        is TemplateField.Reference -> put("$$key", field.key)
        is TemplateField.Absent -> Unit
    }
}

object FieldWriter {
    /**
     * Templates are written as nested JSON objects through their toJson.
     */
    fun <T : JsonSerializable> writeObjectField(json: JSONObject, key: String, field: TemplateField<T>) = TemplateFieldWriter.writeField(json, key, field)

    fun <T> writeExpressionField(json: JSONObject, key: String, field: TemplateField<T>) = json.putField(key, field)
}

/**
 * writeField casts each value to JsonSerializable, so a Value holding anything else throws
 * ClassCastException.
 */
object TemplateFieldWriter {
    /** A template field writes its template's JSON. */
    fun <T : JsonSerializable> writeField(json: JSONObject, key: String, field: TemplateField<T>) = json.putField(key, field) { (it as JsonSerializable).toJson() }

    fun <T> writeExpressionField(json: JSONObject, key: String, field: TemplateField<T>) = json.putField(key, field)

    fun <T> writeField(json: JSONObject, key: String, field: TemplateField<T>, converter: (Any) -> Any?) = json.putField(key, field, converter)
}

class IdentityFieldConverter : IdentityConverter() {
    companion object { @JvmField val INSTANCE = IdentityFieldConverter() }
}

/** A number variable: its name and value (NumberTemplate resolves to it). */
class NumberVariable(val name: String, val value: Double) : JsonSerializable {
    /**
     * type is fixed to "number", and value is a plain Double rather than an expression.
     */
    override fun toJson(): JSONObject = JSONObject().put("name", name).put("type", "number").put("value", value)
}

object TemplateWriter {
    fun <T> writeField(json: JSONObject, key: String, field: TemplateField<T>) = json.putField(key, field)
}

object FieldWrites {
    fun <T> writeField(json: JSONObject, key: String, field: TemplateField<T>, converter: (Any) -> Any?) = json.putField(key, field, converter)
}

/** Writes a template field converted, or as it is. */
fun <T : Any> JsonFieldWriter.writeConverted(json: JSONObject, key: String, field: TemplateField<Expression<T>>, converter: (T) -> Any?) {
    // putField has already unwrapped the expression, so the cast to T holds only when the raw
    // value has the expression's type.
    @Suppress("UNCHECKED_CAST")
    json.putField(key, field) { converter(it as T) }
}

fun <T> JsonFieldWriter.write(json: JSONObject, key: String, field: TemplateField<T>) = json.putField(key, field)

/**
 * Returns its argument unchanged, for use where a converter is required.
 */
object JsonFieldConverter : (Any) -> Any? {
    override fun invoke(value: Any): Any? = value
}

class TypeValueConverter : IdentityConverter() {
    companion object { @JvmField val INSTANCE = TypeValueConverter() }
}

class PlainValueConverter : IdentityConverter() {
    companion object { @JvmField val INSTANCE = PlainValueConverter() }
}

object JsonWrites {
    fun write(json: JSONObject, key: String, value: Any?) = JsonPutter.putValue(json, key, value)
}

object JsonReads {
    /**
     * Accepts any value, so read with this validator checks only that the key exists.
     */
    @JvmField val ACCEPT_ALL: (Any) -> Boolean = { true }

    /** The value under key if the validator takes it; else a ParsingException. */
    @Suppress("UNCHECKED_CAST")
    fun <T> read(json: JSONObject, key: String, validator: (T) -> Boolean): T {
        // A missing key gives null and throws. The generic cast checks nothing, so a present value
        // of another type goes on to validator.
        val value = json.opt(key) as? T ?: throw ParsingException("Value for key '$key' is missing")
        // A failed check is thrown here without being logged, unlike in readValidated.
        if (!validator(value)) throw ParsingException("Value '$value' for key '$key' is not valid")
        return value
    }
}

object JsonReaders {
    /**
     * The check runs at read time, and only a value that passes is wrapped in a constant.
     */
    fun <R, T : Any> readValidatedExpression(
        json: JSONObject, key: String, converter: (R) -> T?, validator: (T) -> Boolean, logger: ScopeSource, type: TypeHelper<T>
    ): Expression<T> = Expression.constant(readValidated(json, key, converter, validator, logger, type))

    /**
     * A missing key, a non-object, and an object that creator rejects (logged by JsonFieldReader)
     * all end in the same "missing" exception.
     */
    fun <T> readObject(json: JSONObject, key: String, creator: (BannerSource, JSONObject) -> T, logger: ScopeSource, env: BannerSource): T =
        JsonFieldReader.readObject(json, key, creator, logger, env) ?: throw ParsingException("Value for key '$key' is missing")

    /**
     * The default is used only when the key is absent; a present but invalid value still throws
     * rather than falling back to it.
     */
    fun <R, T : Any> readExpressionWithDefault(
        json: JSONObject, key: String, converter: (R) -> T?, logger: ScopeSource, default: Expression<T>, type: TypeHelper<T>
    ): Expression<T>? = if (json.has(key)) readExpression(json, key, converter, logger, type) else default

    /**
     * Every expression built here is a constant of the converted value.
     */
    fun <R, T : Any> readExpression(json: JSONObject, key: String, converter: (R) -> T?, logger: ScopeSource, type: TypeHelper<T>): Expression<T> =
        Expression.constant(readConverted(json, key, converter, logger, type))
}

class ParsedNumberValue(val value: Expression<Double>) : JsonSerializable {
    override fun toJson(): JSONObject = JSONObject().apply {
        JsonWriter.write(this, "type", "number", PlainWriteConverter)
        JsonWriter.writeExpression(this, "value", value)
    }
}

// VideoSource's readers and writers.

object ValueWriter : IdentityConverter()

object ConstantWriter : IdentityConverter()

/** A number that must not be negative; the types that a read value must have. */
class ValueValidators(val code: Int) : (Any) -> Boolean {
    override fun invoke(value: Any): Boolean = value is Number && value.toDouble() >= 0.0

    companion object {
        /**
         * These check only the JSON type, not the value: URI accepts any string at all.
         */
        @JvmField val LONG = TypeHelper<Long> { it is Number }
        @JvmField val STRING = TypeHelper<String> { it is String }
        @JvmField val URI = TypeHelper<android.net.Uri> { it is String }
    }
}

/** A height must be greater than 0. */
class HeightValidator(val code: Int) : (Long) -> Boolean {
    /**
     * The check is strict, so a height of 0 fails and 1 is the least that passes.
     */
    override fun invoke(value: Long): Boolean = value > 0
}

/** A width must be greater than 0. */
class WidthValidator(val code: Int) : (Long) -> Boolean {
    /**
     * As with height, 0 fails and 1 is the least width that passes.
     */
    override fun invoke(value: Long): Boolean = value > 0
}

object JsonFieldReader {
    /**
     * An absent key gives null; a present key that fails the type check or the converter throws.
     */
    fun <R> readLong(json: JSONObject, key: String, converter: (R) -> Long?, logger: ScopeSource, type: TypeHelper<Long>): Expression<Long>? =
        if (json.has(key)) JsonReaders.readExpression(json, key, converter, logger, type) else null

    fun <R> readValidatedLong(
        json: JSONObject, key: String, converter: (R) -> Long?, validator: (Long) -> Boolean, logger: ScopeSource, type: TypeHelper<Long>
    ): Expression<Long> {
        // A failed check is logged before it is thrown, as in readValidated.
        val value = readConverted(json, key, converter, logger, type)
        if (!validator(value)) throw ParsingException("Value '$value' for key '$key' is not valid").also { logger.logError(it) }
        return Expression.constant(value)
    }

    /**
     * The identity converter keeps the string as read, after the type check.
     */
    fun readString(json: JSONObject, key: String, logger: ScopeSource, type: TypeHelper<String>): Expression<String> =
        JsonReaders.readExpression(json, key, { it: String -> it }, logger, type)

    fun <R> readUri(json: JSONObject, key: String, converter: (R) -> android.net.Uri?, logger: ScopeSource, type: TypeHelper<android.net.Uri>): Expression<android.net.Uri> =
        JsonReaders.readExpression(json, key, converter, logger, type)

    /** The object under key built by creator; null when the key is absent or the object is not valid. */
    fun <T> readObject(json: JSONObject, key: String, creator: (BannerSource, JSONObject) -> T, logger: ScopeSource, env: BannerSource): T? {
        // optJSONObject gives null both when the key is missing and when its value is not an
        // object, and either case gives null here.
        val obj = json.optJSONObject(key) ?: return null
        // Only ParsingException is caught and logged; any other exception from creator propagates.
        return try { creator(env, obj) } catch (e: ParsingException) { logger.logError(e); null }
    }
}

// StrokeTemplate's fields and checks.

/** Reads a validated expression, as readConverted. */
internal fun <R, T : Any> readValidated(json: JSONObject, key: String, converter: (R) -> T?, validator: (T) -> Boolean, logger: ScopeSource, type: TypeHelper<T>): T {
    // With IntValidator, a value of -1.0 is logged and thrown, while 0.0 is returned.
    val value = readConverted(json, key, converter, logger, type)
    if (!validator(value)) throw ParsingException("Value '$value' for key '$key' is not valid").also { logger.logError(it) }
    return value
}

/**
 * All three methods forward to TemplateFieldReader; readTypedExpressionField does the same as
 * readExpressionField.
 */
object TemplateFieldParser {
    fun <R, T : Any> readExpressionField(
        json: JSONObject, key: String, topLevel: Boolean, parent: TemplateField<Expression<T>>?,
        converter: (R) -> T?, logger: ScopeSource, type: TypeHelper<T>
    ): TemplateField<Expression<T>> = TemplateFieldReader.readExpressionField(json, key, topLevel, parent, converter, logger, type)

    fun <R, T : Any> readTypedExpressionField(
        json: JSONObject, key: String, topLevel: Boolean, parent: TemplateField<Expression<T>>?,
        converter: (R) -> T?, logger: ScopeSource, type: TypeHelper<T>
    ): TemplateField<Expression<T>> = TemplateFieldReader.readExpressionField(json, key, topLevel, parent, converter, logger, type)

    fun <R, T : Any> readValidatedExpressionField(
        json: JSONObject, key: String, topLevel: Boolean, parent: TemplateField<Expression<T>>?,
        converter: (R) -> T?, validator: (T) -> Boolean, logger: ScopeSource, type: TypeHelper<T>
    ): TemplateField<Expression<T>> = TemplateFieldReader.readValidatedExpressionField(json, key, topLevel, parent, converter, validator, logger, type)
}

/** A type check with the value to fall back on. */
class DefaultValidator<T>(val default: T, isTypeValid: (Any) -> Boolean) : TypeHelper<T>(isTypeValid)

/** A width must not be negative. */
class IntValidator(val code: Int) : (Double) -> Boolean {
    /**
     * 0.0 passes, and NaN fails, because any comparison with NaN is false.
     */
    override fun invoke(value: Double): Boolean = value >= 0.0
}

/** A width must not be negative. */
class IntChecker(val code: Int) : (Double) -> Boolean {
    /**
     * As IntValidator, 0.0 passes and NaN fails.
     */
    override fun invoke(value: Double): Boolean = value >= 0.0
}

object ParsingConvertersKey {
    @JvmField val STRING_TO_COLOR: (String) -> Int? = ColorParser.parser
    @JvmField val NUMBER_TO_DOUBLE: (Number) -> Double = ColorParser.numberToDouble
    @JvmField val COLOR_TO_STRING: (Int) -> String = { Color(it).toString() }
}

/** A border: its colour, width and the width's unit. */
class Stroke(val color: Expression<Int>, val unit: Expression<SizeUnit>, val width: Expression<Double>) : JsonSerializable {
    /**
     * The !! in CREATOR turns a null from the unit or width reader into a NullPointerException
     * when the stroke is built.
     */
    companion object {
        /** Builds a stroke from its JSON: a colour, and a unit (dp) and width (1) where none is given. */
        @JvmField
        val CREATOR: (BannerSource, JSONObject) -> Stroke = { env, json ->
            Stroke(
                JsonParser.readExpression(json, "color", ParsingConvertersKey.STRING_TO_COLOR, env.logger, TypeHelpers.COLOR),
                JsonParser.readOptionalExpression(json, "unit", SizeUnit.FROM_STRING, env.logger, StrokeTemplate.DEFAULT_UNIT, StrokeTemplate.UNIT_VALIDATOR)!!,
                JsonParser.readOptionalValidatedExpression(json, "width", ParsingConvertersKey.NUMBER_TO_DOUBLE, StrokeTemplate.WIDTH_CHECKER, env.logger, StrokeTemplate.DEFAULT_WIDTH, TypeHelpers.DOUBLE)!!
            )
        }
    }

    override fun toJson(): JSONObject = JSONObject().apply {
        // Colour is turned back into a string and unit into its value, so neither is written as a
        // Kotlin object.
        JsonWriter.writeExpression(this, "color", color, ParsingConvertersKey.COLOR_TO_STRING)
        JsonWriter.writeExpression(this, "unit", unit) { it.value }
        JsonWriter.writeExpression(this, "width", width)
    }
}
