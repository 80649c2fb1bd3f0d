package lib.page.core

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.io.Closeable
import org.json.JSONObject

// Values, parsing environment, variables and storage that the div part of this core names (BannerSource,
// StoredValueParser, ObservableVariableMap, TagStateStore ...): own code, written from the callers here.

/** A template that turns itself into a value against raw data. */
interface ContentReadable<T> {
    fun resolve(env: BannerSource, rawData: JSONObject): T
}

/** Templates by their type name. */
fun interface DescriptorCache<T> {
    operator fun get(templateId: String): T?
    fun findTemplate(templateId: String, json: JSONObject): T? = get(templateId)
}

/** The parsing environment's error log. */
fun interface ScopeSource {
    fun logError(e: Exception)
}

val BannerSource.adConfig: ScopeSource get() = getAdConfig()
val BannerSource.logger: ScopeSource get() = getAdConfig()
val BannerSource.adStates: DescriptorCache<ContentReadable<*>> get() = getAdStates()

typealias ParsingEnv = BannerSource
typealias ParsingEnvironment = BannerSource
typealias TemplateEnv = BannerSource

/** A colour as an ARGB int; prints as #AARRGGBB. */
class Color(val value: Int) {
    override fun toString(): String = "#%08X".format(value)
    override fun equals(other: Any?): Boolean = other is Color && other.value == value
    override fun hashCode(): Int = value
}

class Url(val value: String) {
    override fun toString(): String = value
    override fun equals(other: Any?): Boolean = other is Url && other.value == value
    override fun hashCode(): Int = value.hashCode()
}

/** The declared type of a stored value. */
enum class Type { String, Integer, Boolean, Number, Color, Url }

class StoredValueException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

object ColorParser {
    @JvmField val numberToDouble: (Number) -> Double = { it.toDouble() }
    @JvmField val numberToLong: (Number) -> Long = { it.toLong() }
    @JvmField val NUMBER_TO_DOUBLE: (Number) -> Double = numberToDouble
    @JvmField val COLOR_CONVERTER: (Number) -> Double = numberToDouble
    @JvmField val LONG_CONVERTER: (Number) -> Long = numberToLong
    @JvmField val URI_CONVERTER: (String) -> android.net.Uri = { android.net.Uri.parse(it) }
    @JvmField val URI_WRITER: (android.net.Uri) -> String = { it.toString() }

    /** #RGB, #ARGB, #RRGGBB or #AARRGGBB to an ARGB int; null for anything else. */
    @JvmField val parser: (String) -> Int? = parser@{ text ->
        if (!text.startsWith("#")) return@parser null
        val hex = text.substring(1)
        val full = when (hex.length) {
            3, 4 -> hex.map { "$it$it" }.joinToString("")
            6, 8 -> hex
            else -> return@parser null
        }
        val value = full.toLongOrNull(16) ?: return@parser null
        (if (full.length == 6) value or 0xFF000000L else value).toInt()
    }
}

object CommonUtils {
    /** 1 is true and 0 is false; any other number is an IllegalArgumentException. */
    fun toBoolean(value: Int): Boolean = when (value) {
        0 -> false
        1 -> true
        else -> throw IllegalArgumentException("Unable to convert $value to boolean")
    }

    /** A list of one element (FloorFunction, SumFunction). */
    fun <T> listOf(element: T): List<T> = java.util.Collections.singletonList(element)

    /** The elements in their order (ChannelRegistry). */
    fun <T> toList(vararg elements: T): List<T> = elements.asList()
}

enum class ScaleType { FILL, NO_SCALE, FIT }

interface PagerContract {
    interface EventListener
}

class OptionGroup {
    class Option(val key: Expression<String>)
}

open class ReasonedException(val reason: String, message: String, cause: Throwable? = null) : Exception(message, cause)

fun interface Disposable {
    fun dispose()
}

/** The functions an expression may call. */
interface FunctionSource

/** Values kept across sessions that an expression may read. */
interface StoredValueSource

typealias VariableLookup = ValueGetter

/** A named variable whose observers hear of its changes. */
open class Variable(val name: String) {
    val observers = Observers()

    /** The variable's value; setting it tells the observers. */
    var value: Any? = null
        set(value) {
            field = value
            observers.toList().forEach { it(this) }
        }

    fun removeObserver(observer: (Variable) -> Unit) {
        observers.remove(observer)
    }

    class Observers : LinkedHashSet<(Variable) -> Unit>() {
        fun addObserver(observer: (Variable) -> Unit) = add(observer)
    }
}

typealias VariableEntry = Variable
typealias VariableListener = (Variable) -> Unit
typealias VariableObserver = (Variable) -> Unit

/** An SQL database the div storage reads and writes. */
class SqlDatabase(val db: SQLiteDatabase) {
    fun rawQuery(sql: String, vararg args: String): CursorHolder = CursorHolder(db.rawQuery(sql, args))
}

typealias ReadableDatabase = SqlDatabase

class CursorHolder(val cursor: Cursor) : Closeable {
    override fun close() = cursor.close()
}

fun interface SchemaFactory {
    fun create(db: SQLiteDatabase): SqlDatabase
}

fun interface DatabaseCreator {
    fun create(db: SqlDatabase)
}

fun interface DatabaseUpgrader {
    fun upgrade(db: SqlDatabase, oldVersion: Int, newVersion: Int)
}

typealias CreateCallback = DatabaseCreator
typealias UpgradeCallback = DatabaseUpgrader

data class Tag(val id: String) {
    companion object {
        @JvmField val EMPTY = Tag("")
    }
}

/** A card's state id, with the states of its parts. */
class EventSource(val savedStates: Map<String, String>, val stateId: Long) {
    constructor(stateId: Long) : this(emptyMap(), stateId)
}

interface StateCache {
    fun loadState(cardId: String): String?
    fun saveState(cardId: String, state: String)
}

interface StateStore {
    fun updateState(cardId: String, path: String, state: String)
}
