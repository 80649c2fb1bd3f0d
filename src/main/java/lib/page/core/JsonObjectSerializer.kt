/*
 * Serializes JsonObject values as a map from String keys to JsonElement values through
 * MapSerializer, wrapping the decoded map back into a JsonObject. The nested descriptor reports
 * map kind and the JsonObject serial name, and passes index and element descriptor lookups to a
 * MapDescriptor.
 */
package lib.page.core

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * JsonObject 직렬화에 사용하는 DescriptorSerializer.
 */
object JsonObjectSerializer : DescriptorSerializer<Any> {
    override val descriptor: SerialDescriptor = JsonObjectDescriptor

    override fun serialize(encoder: Encoder, value: Any) {
        Logger2.verify(encoder)
        // The value is cast to JsonObject, so any other type throws ClassCastException.
        MapSerializer(StringSerializer, JsonElementSerializer).serialize(encoder, value as JsonObject)
    }

    override fun deserialize(decoder: Decoder): Any {
        Logger2.verify(decoder)
        return JsonObject(MapSerializer(StringSerializer, JsonElementSerializer).deserialize(decoder))
    }

    @OptIn(kotlinx.serialization.SealedSerializationApi::class)
    object JsonObjectDescriptor : SerialDescriptor {
        private val delegate = MapDescriptor(StringSerializer.descriptor, JsonElementSerializer.descriptor)
        override val kind: SerialKind get() = StructureKind.MAP
        override val serialName: String = "kotlinx.serialization.json.JsonObject"
        override fun getElementIndex(name: String): Int {
            return this.delegate.getElementIndex(name)
        }

        override val elementsCount: Int
            get() = this.delegate.elementsCount

        override fun getElementName(i: Int): String {
            // Elements are named by position, so index 2 gives "2".
            return i.toString()
        }

        override fun getElementAnnotations(i: Int): List<Annotation> {
            // The delegate's answer is discarded; the result is always an empty list.
            this.delegate.getElementAnnotations(i)
            return emptyList()
        }

        override val annotations: List<Annotation>
            get() = emptyList()

        override fun isElementOptional(i: Int): Boolean {
            // The delegate's answer is discarded; no element is ever optional.
            this.delegate.isElementOptional(i)
            return false
        }

        override val isNullable: Boolean
            get() = false

        override val isInline: Boolean
            get() = false

        override fun getElementDescriptor(i: Int): SerialDescriptor {
            return this.delegate.getElementDescriptor(i)
        }
    }
}
