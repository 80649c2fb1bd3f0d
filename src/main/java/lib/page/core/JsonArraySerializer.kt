/*
 * Handles JsonArray by reusing a list serializer of JsonElementSerializer. Decoding wraps the
 * decoded list in a JsonArray, and encoding writes the array as that list. The descriptor is a
 * list-like descriptor that differs only in its serial name.
 */
package lib.page.core

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray

internal object JsonArraySerializer : DescriptorSerializer<JsonArray> {
    override val descriptor: SerialDescriptor = JsonArrayDescriptor

    override fun deserialize(decoder: Decoder): JsonArray {
        Logger2.verify(decoder)
        return JsonArray(ListSerializer(JsonElementSerializer).deserialize(decoder))
    }

    override fun serialize(encoder: Encoder, value: JsonArray) {
        Logger2.verify(encoder)
        ListSerializer(JsonElementSerializer).serialize(encoder, value)
    }

    @OptIn(kotlinx.serialization.SealedSerializationApi::class)
    private object JsonArrayDescriptor : SerialDescriptor by ListLikeDescriptor(JsonElementSerializer.descriptor) {
        /**
         * Only the serial name is replaced; every other descriptor property comes from the
         * list-like descriptor of JSON elements.
         */
        override val serialName: String = "kotlinx.serialization.json.JsonArray"
    }
}
