package lib.page.core

import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.json.Json

/**
 * JsonFormat's reading and writing: the served kotlinx.serialization Json, set up from the
 * format's JsonConfig and module, does the conversion; StringJsonLexer finds where one JSON value
 * of the input ends.
 */
object JsonStreams {
    fun <T> encode(format: JsonFormat, output: JsonStringWriter, serializer: ValueSerializer<T>, value: T) {
        output.write(format.servedJson().encodeToString(serializer, value))
    }
}

internal fun JsonFormat.servedJson(): Json = Json {
    encodeDefaults = config.encodeDefaults
    ignoreUnknownKeys = config.ignoreUnknownKeys
    isLenient = config.isLenient
    allowStructuredMapKeys = config.allowStructuredMapKeys
    prettyPrint = config.prettyPrint
    explicitNulls = config.explicitNulls
    if (config.prettyPrint) prettyPrintIndent = config.prettyPrintIndent
    coerceInputValues = config.coerceInputValues
    useArrayPolymorphism = config.useArrayPolymorphism
    classDiscriminator = config.classDiscriminator
    allowSpecialFloatingPointValues = config.allowSpecialFloatingPointValues
    useAlternativeNames = config.useAlternativeNames
    serializersModule = this@servedJson.serializersModule
}

/** Per-format cache of JsonFormat; it holds nothing yet. */
class BufferCache

interface JsonLexer {
    /** Returns the text of the next JSON value (string, object, array or literal) and moves past it. */
    fun nextValue(): String

    /** Throws unless only whitespace is left after the values read. */
    fun expectEof()
}

class StringJsonLexer(private val source: String) : JsonLexer {
    private var position = 0

    override fun nextValue(): String {
        skipWhitespace()
        val start = position
        var depth = 0
        var inString = false
        while (position < source.length) {
            val c = source[position]
            if (inString) {
                if (c == '\\') position++ else if (c == '"') inString = false
            } else if (c == '"') {
                inString = true
            } else if (c == '{' || c == '[') {
                depth++
            } else if (c == '}' || c == ']') {
                depth--
            } else if (depth == 0 && (c.isWhitespace() || c == ',' || c == ':')) {
                break
            }
            position++
            if (depth <= 0 && !inString && (c == '"' || c == '}' || c == ']')) break
        }
        return source.substring(start, position)
    }

    override fun expectEof() {
        skipWhitespace()
        if (position < source.length) {
            throw SerializationException("Expected end of the JSON input at offset $position, found '${source.substring(position)}'")
        }
    }

    private fun skipWhitespace() {
        while (position < source.length && source[position].isWhitespace()) position++
    }
}

class JsonStreamDecoder(
    private val format: JsonFormat,
    private val mode: Int,
    private val lexer: JsonLexer,
    private val descriptor: SerialDescriptor,
    private val discriminatorHolder: Any?,
) {
    fun <T> decodeValue(deserializer: ValueSerializer<T>): T =
        format.servedJson().decodeFromString(deserializer, lexer.nextValue())
}

/** Text output of JsonFormat.encodeToString; its buffer comes from and goes back to CharArrayPools. */
class JsonStringWriter {
    var array: CharArray = CharArrayPools.pool.take()
    private var size = 0

    fun write(text: String) {
        if (size + text.length > array.size) array = array.copyOf(maxOf(size + text.length, array.size * 2))
        text.toCharArray(array, size)
        size += text.length
    }

    override fun toString(): String = String(array, 0, size)
}

object CharArrayPools {
    val pool = CharArrayPool()
}

/** Keeps a few released buffers for the next writers. */
class CharArrayPool {
    private val arrays = ArrayDeque<CharArray>()

    @Synchronized
    fun take(): CharArray = arrays.removeLastOrNull() ?: CharArray(128)

    @Synchronized
    fun releaseArray(array: CharArray) {
        if (arrays.size < 4) arrays.addLast(array)
    }
}
