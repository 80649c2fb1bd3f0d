package lib.page.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.descriptors.listSerialDescriptor
import kotlinx.serialization.descriptors.mapSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull

// What the Json element serializers (JsonElementSerializer, JsonObjectSerializer, JsonArraySerializer) name:
// the served kotlinx.serialization-json element types and their serializers, and the format checks.
typealias JsonElement = kotlinx.serialization.json.JsonElement
typealias JsonPrimitive = kotlinx.serialization.json.JsonPrimitive
typealias JsonObject = kotlinx.serialization.json.JsonObject
typealias JsonArray = kotlinx.serialization.json.JsonArray

val JsonPrimitiveSerializer: KSerializer<JsonPrimitive> = JsonPrimitive.serializer()
val JsonPrimitiveDescriptor: SerialDescriptor get() = JsonPrimitiveSerializer.descriptor
val JsonNullDescriptor: SerialDescriptor get() = JsonNull.serializer().descriptor
val JsonLiteralDescriptor: SerialDescriptor = PrimitiveDescriptor("kotlinx.serialization.json.JsonLiteral", kotlinx.serialization.descriptors.PrimitiveKind.STRING)

/** The element serializers work only inside the Json format: each checks that its encoder or decoder is Json's. */
object Logger2 {
    // The Taboola SDK parts' log calls (ItemClickHelper, ImageDownloadListener), handed on to Android's log.
    @JvmStatic fun d(tag: String, message: String?) = android.util.Log.d(tag, message.toString())
    @JvmStatic fun w(tag: String, message: String?) = android.util.Log.w(tag, message.toString())
    @JvmStatic fun e(tag: String, message: String?, error: Throwable?) = android.util.Log.e(tag, message, error)
    @JvmStatic fun log(tag: String, message: String?) = android.util.Log.i(tag, message.toString())

    fun asJsonDecoder(decoder: Decoder): JsonDecoder = decoder as? JsonDecoder
        ?: throw IllegalStateException("This serializer can be used only with Json format. Expected Decoder to be JsonDecoder, got ${decoder::class}")

    fun verify(decoder: Decoder) {
        asJsonDecoder(decoder)
    }

    fun verify(encoder: Encoder) {
        encoder as? JsonEncoder
            ?: throw IllegalStateException("This serializer can be used only with Json format. Expected Encoder to be JsonEncoder, got ${encoder::class}")
    }
}

fun ListLikeDescriptor(elementDescriptor: SerialDescriptor): SerialDescriptor = listSerialDescriptor(elementDescriptor)

fun MapDescriptor(keyDescriptor: SerialDescriptor, valueDescriptor: SerialDescriptor): SerialDescriptor =
    mapSerialDescriptor(keyDescriptor, valueDescriptor)

/** A descriptor that asks [supplier] for the real one only when first used, as the Json element descriptors refer to each other. */
@OptIn(SealedSerializationApi::class)
fun defer(supplier: ResultProvider<SerialDescriptor>): SerialDescriptor = object : SerialDescriptor {
    private val original: SerialDescriptor by lazy { supplier() }
    override val serialName: String get() = original.serialName
    override val kind get() = original.kind
    override val elementsCount: Int get() = original.elementsCount
    override fun getElementName(index: Int): String = original.getElementName(index)
    override fun getElementIndex(name: String): Int = original.getElementIndex(name)
    override fun getElementAnnotations(index: Int): List<Annotation> = original.getElementAnnotations(index)
    override fun getElementDescriptor(index: Int): SerialDescriptor = original.getElementDescriptor(index)
    override fun isElementOptional(index: Int): Boolean = original.isElementOptional(index)
}
