/*
 * Serializes JSON element trees by dispatching on each element's runtime type, and decodes them
 * through a JSON-specific decoder. The descriptor is a sealed polymorphic kind with five named
 * elements. Each element is wrapped in defer, so its child descriptor is resolved only on first
 * access rather than when this object is built.
 */
package lib.page.core

import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildSerialDescriptor

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
object JsonElementSerializer : DescriptorSerializer<JsonElement> {
    override val descriptor: SerialDescriptor =
        buildSerialDescriptor("kotlinx.serialization.json.JsonElement", PolymorphicKind.SEALED) {
            element("JsonPrimitive", defer { JsonPrimitiveDescriptor })
            element("JsonNull", defer { JsonNullDescriptor })
            element("JsonLiteral", defer { JsonLiteralDescriptor })
            element("JsonObject", defer(DescriptorSupplier))
            element("JsonArray", defer { JsonArraySerializer.descriptor })
        }

    /**
     * Decoding is handed entirely to the JSON decoder that Logger2.asJsonDecoder returns.
     */
    override fun deserialize(decoder: Decoder): JsonElement = Logger2.asJsonDecoder(decoder).decodeJsonElement()

    override fun serialize(encoder: Encoder, value: JsonElement) {
        // Logger2.verify checks the encoder first; the value then goes to the primitive, object or
        // array serializer, chosen by its runtime type.
        Logger2.verify(encoder)
        when (value) {
            is JsonPrimitive -> encoder.encodeSerializableValue(JsonPrimitiveSerializer, value)
            is JsonObject -> encoder.encodeSerializableValue(JsonObjectSerializer, value)
            is JsonArray -> encoder.encodeSerializableValue(JsonArraySerializer, value)
        }
    }
}
