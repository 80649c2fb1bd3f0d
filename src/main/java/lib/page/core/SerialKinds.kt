package lib.page.core

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor

typealias ValueEncoder = kotlinx.serialization.encoding.Encoder
typealias TypeDescriptor = kotlinx.serialization.descriptors.SerialDescriptor

/** The primitive kinds that lib.page.core's serializers name (StringSerializer). */
object PrimitiveSerialKind {
    val StringKind: PrimitiveKind = kotlinx.serialization.descriptors.PrimitiveKind.STRING
}

/** Descriptor of kotlin.Nothing: an object kind without elements (NothingSerializer). */
@OptIn(InternalSerializationApi::class)
val NothingDescriptor: TypeDescriptor = buildSerialDescriptor("kotlin.Nothing", StructureKind.OBJECT)
