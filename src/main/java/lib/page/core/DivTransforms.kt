/*
 * Holds the reading, writing and resolving for a div's rotation pivots and transitions. Most
 * functions here only forward their arguments to TemplateFieldReader, JsonReaders, FieldResolver
 * or the writers. A pivot's "value" is read as a double expression, either straight into
 * PivotValue.Device or kept as a template field that resolve later reads against raw data.
 * Transition templates keep their JSON fields laid over their parent's and resolve by swapping
 * "$"-prefixed references for the raw data's values.
 */
package lib.page.core

import org.json.JSONObject

// A div's rotation pivot and its transitions (PivotRotationTemplate, Transition) with the readers they
// name: own code, written from those callers.

/** The "type" of a div JSON object; a missing one is a ParsingException, logged. */
fun readTypeField(json: JSONObject, logger: ScopeSource): String =
    json.optString("type").ifEmpty { null } ?: ParsingException("Value for key 'type' is missing").also { logger.logError(it) }.let { throw it }

/** The error for a value that its key does not take. */
fun JSONObject.invalidValue(key: String, value: Any?): ParsingException =
    ParsingException("Value '$value' for key '$key' is not valid in $this")

object PropertyHolder {
    // Gives back the div's "type" string; a missing or empty one is logged and then thrown.
    fun parseStringOrdinal(json: JSONObject, logger: ScopeSource, env: BannerSource): String = readTypeField(json, logger)
}

object StreamUtils0 {
    fun invalidValue(json: JSONObject, key: String, value: Any?): ParsingException = json.invalidValue(key, value)
}

fun <T> JsonFieldReader.readTemplate(
    json: JSONObject, key: String, topLevel: Boolean, parent: TemplateField<T>?,
    creator: (BannerSource, JSONObject) -> T, logger: ScopeSource, env: BannerSource
): TemplateField<T> = TemplateFieldReader.readField(json, key, topLevel, parent, creator, logger, env)

fun <T : Any> JsonFieldReader.readExpression(
    json: JSONObject, key: String, topLevel: Boolean, parent: TemplateField<Expression<T>>?,
    converter: (Nothing) -> T?, logger: ScopeSource, type: TypeHelper<T>
): TemplateField<Expression<T>> = TemplateFieldReader.readExpressionField(json, key, topLevel, parent, converter, logger, type)

fun <T : JsonSerializable> JsonWriter.writeTemplate(json: JSONObject, key: String, field: TemplateField<T>) =
    TemplateFieldWriter.writeField(json, key, field)

fun <T> JsonWriter.writeExpression(json: JSONObject, key: String, field: TemplateField<T>) = TemplateWriter.writeField(json, key, field)

object JsonValueReader {
    // Reads the object under key through creator and may give null.
    fun <T> readValue(json: JSONObject, key: String, creator: (BannerSource, JSONObject) -> T, logger: ScopeSource, env: BannerSource): T? =
        JsonFieldReader.readObject(json, key, creator, logger, env)

    fun <T : Any> readExpression(json: JSONObject, key: String, converter: (Nothing) -> T?, logger: ScopeSource, type: TypeHelper<T>): Expression<T> =
        JsonReaders.readExpression(json, key, converter, logger, type)
}

/**
 * Turns template fields into values by looking up the raw data through the reader given.
 */
object TemplateResolver {
    fun <T : ContentReadable<V>, V> resolveOptional(
        field: TemplateField<T>, env: BannerSource, key: String, rawData: JSONObject, reader: (String, JSONObject, BannerSource) -> V?
    ): V? = FieldResolver.resolveOptionalObject(field, env, key, rawData, reader)

    fun <T> resolve(field: TemplateField<T>, env: BannerSource, key: String, rawData: JSONObject, reader: (String, JSONObject, BannerSource) -> T?): T =
        FieldResolver.resolve(field, env, key, rawData, reader)
}

/** A pivot's position along one axis, in percent of the view's size. */
class DevicePivotValue(val value: Expression<Double>)

sealed class PivotValue {
    class Device(val value: DevicePivotValue) : PivotValue()

    companion object {
        /** A pivot object: its "value" in percent. */
        @JvmField
        val READER: (BannerSource, JSONObject) -> PivotValue = { env, json ->
            Device(DevicePivotValue(JsonReaders.readExpression(json, "value", ColorParser.numberToDouble, env.logger, TypeHelpers.DOUBLE)))
        }
    }
}

class PivotValueTemplate(env: BannerSource, json: JSONObject) : JsonSerializable, ContentReadable<PivotValue> {
    /**
     * Reads "value" as a template field with no parent, not at top level, converting numbers to
     * Double.
     */
    val value = TemplateFieldReader.readExpressionField(json, "value", false, null, ColorParser.numberToDouble, env.logger, TypeHelpers.DOUBLE)

    /**
     * The reader lambda reads the key from the JSON it is given as a double expression, with the
     * environment's logger.
     */
    override fun resolve(env: BannerSource, rawData: JSONObject): PivotValue = PivotValue.Device(DevicePivotValue(
        FieldResolver.resolveExpression(value, env, "value", rawData) { key, json, e -> JsonValueReader.readExpression(json, key, ColorParser.numberToDouble, e.logger, TypeHelpers.DOUBLE) }
    ))

    /**
     * Writes back only "value", the one field the template keeps.
     */
    override fun toJson(): JSONObject = JSONObject().apply { JsonWriter.writeExpression(this, "value", value) }

    companion object {
        /**
         * Has the (BannerSource, JSONObject) shape that readTemplate and readValue take as
         * creator.
         */
        @JvmField val CREATOR = { env: BannerSource, json: JSONObject -> PivotValueTemplate(env, json) }
    }
}

/** A rotation in degrees about its two pivots. */
class PivotRotation(val pivotX: PivotValue, val pivotY: PivotValue, val rotation: Expression<Double>)

/**
 * A template kept as its JSON fields, the parent's where it gives none; resolving puts the raw data's
 * values in for its "$key" references.
 */
open class JsonFieldsTemplate(parent: JsonFieldsTemplate?, json: JSONObject) : JsonSerializable {
    /**
     * Built in three steps whose order matters: the parent's fields are copied, the own keys'
     * opposite-prefixed twins are dropped, then the own keys are put and win over same-named
     * parent keys.
     */
    val fields: JSONObject = JSONObject().also { fields ->
        parent?.fields?.let { p -> p.keys().forEach { fields.put(it, p.get(it)) } }
        // Dropping the twin lets a child's literal replace a parent's reference and the reverse:
        // parent {"$alpha":"a"} with child {"alpha":0.5} gives {"alpha":0.5}, not both.
        json.keys().forEach { fields.remove(if (it.startsWith("$")) it.substring(1) else "\$$it") }
        json.keys().forEach { fields.put(it, json.get(it)) }
    }

    override fun toJson(): JSONObject = fields

    /**
     * Each call builds a new object. A reference overrides a literal of the same name, whatever
     * the key order, because a literal is put only where nothing is set yet. For fields
     * {"$alpha":"a"} and raw data {"a":0.3}, the result is {"alpha":0.3}. A missing raw key gives
     * null, which JSONObject.put treats as a removal.
     */
    fun resolveFields(rawData: JSONObject): JSONObject = JSONObject().also { out ->
        fields.keys().forEach { key ->
            if (key.startsWith("$")) out.put(key.substring(1), rawData.opt(fields.getString(key)))
            else if (!out.has(key)) out.put(key, fields.get(key))
        }
    }
}

class SetTransitionTemplate(env: BannerSource, parent: SetTransitionTemplate?, topLevel: Boolean, json: JSONObject) :
    JsonFieldsTemplate(parent, json), ContentReadable<JSONObject> {
    /**
     * The environment is not read; only the raw data fills the references.
     */
    override fun resolve(env: BannerSource, rawData: JSONObject): JSONObject = resolveFields(rawData)
}

class ChangeBoundsTemplate(env: BannerSource, parent: ChangeBoundsTemplate?, topLevel: Boolean, json: JSONObject) :
    JsonFieldsTemplate(parent, json), ContentReadable<JSONObject> {
    override fun resolve(env: BannerSource, rawData: JSONObject): JSONObject = resolveFields(rawData)
}

/** A transition with its fields resolved. */
sealed class ResolvedTransition(val value: JSONObject) {
    /**
     * The two cases hold the same resolved fields and differ only in their class.
     */
    class SetTransition(value: JSONObject) : ResolvedTransition(value)
    class ChangeBounds(value: JSONObject) : ResolvedTransition(value)
}
