/*
 * Describes a serializable primitive by serial name and kind, reporting no elements, no
 * annotations and a non-nullable, non-inline shape; two descriptors match when name and kind
 * match.
 */
package lib.page.core

/**
 * Descriptor of a primitive kind; it has no elements.
 */
@OptIn(kotlinx.serialization.SealedSerializationApi::class)
public class PrimitiveDescriptor(override val serialName: String, override val kind: PrimitiveKind) : SerialDescriptor {
    /**
     * With zero elements no index or name is valid, so every element accessor throws
     * IllegalStateException.
     */
    override fun getElementDescriptor(index: Int): SerialDescriptor =  throw IllegalStateException("Primitive descriptor does not have elements")
    override fun getElementAnnotations(index: Int): List<Annotation> = throw IllegalStateException("Primitive descriptor does not have elements")
    override fun getElementIndex(name: String): Int = throw IllegalStateException("Primitive descriptor does not have elements")
    override fun isElementOptional(index: Int): Boolean = throw IllegalStateException("Primitive descriptor does not have elements")
    override fun getElementName(index: Int): String = throw IllegalStateException("Primitive descriptor does not have elements")

    override val isNullable: Boolean get() = false
    override val elementsCount: Int get() = 0
    override val isInline: Boolean get() = false
    override val annotations: List<Annotation> get() = emptyList()

    /**
     * Compares serialName and kind only, the same pair that hashCode combines, so equal
     * descriptors hash alike.
     */
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is PrimitiveDescriptor -> false
        serialName != other.serialName -> false
        kind != other.kind -> false
        else -> true
    }

    override fun hashCode(): Int = serialName.hashCode() + 31 * kind.hashCode()

    /**
     * Shows only the serial name; kind is omitted.
     */
    override fun toString(): String = "PrimitiveDescriptor($serialName)"
}
