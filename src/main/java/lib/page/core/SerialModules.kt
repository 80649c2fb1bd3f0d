package lib.page.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule

// lib.page.core's serialization code names these classes of the served kotlinx.serialization by
// other names.
typealias SerialModule = SerializersModule
typealias ValueSerializer<T> = KSerializer<T>
typealias SerialWriter<T> = kotlinx.serialization.SerializationStrategy<T>
typealias SerialReader<T> = kotlinx.serialization.DeserializationStrategy<T>
typealias SerialDescriptor = kotlinx.serialization.descriptors.SerialDescriptor
typealias SerialTypeDescriptor = kotlinx.serialization.descriptors.SerialDescriptor
typealias PrimitiveKind = kotlinx.serialization.descriptors.PrimitiveKind
typealias ValueDecoder = kotlinx.serialization.encoding.Decoder
typealias StructureDecoder = kotlinx.serialization.encoding.CompositeDecoder
typealias ParsingFailure = kotlinx.serialization.SerializationException
typealias DecoderFormat = JsonFormat
typealias DecodedElement = kotlinx.serialization.json.JsonElement
// ErrorEnvironment's serializer lookups (by class, by value, by class name; dumpTo's collector).
typealias SerialType = kotlin.reflect.KClass<*>
typealias ConvertedValue = SerialWriter<*>
typealias EventLogger = kotlinx.serialization.modules.SerializersModuleCollector

/** What ErrorEnvironment.createValue gives; nothing in the first commit calls it or reads one. */
interface CreatedValue

/** An error with a code, which ErrorEnvironment.buildErrorParams adds as "error_code". */
interface ErrorCodeHolder {
    val code: Int
}

object SerialModules {
    val empty: SerialModule = EmptySerializersModule()
}

/** Growable buffer of a primitive array type A (ShortArrayBuilder). */
abstract class PrimitiveArrayBuilder<A> {
    abstract fun toArray(): A

    abstract fun ensureCapacity(requiredCapacity: Int)

    abstract fun size(): Int
}
