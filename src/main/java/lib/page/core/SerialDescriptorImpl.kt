/*
 * Describes a serializable type from its builder: element names, descriptors, annotations and
 * optional flags are copied into arrays at construction and looked up by position. Names map to
 * positions through a prebuilt index, and the hash over the type parameter descriptors is computed
 * once on first use.
 */
package lib.page.core

class SerialDescriptorImpl(
    override val serialName: String,
    override val kind: SingletonBase,
    override val elementsCount: Int,
    typeParameters: List<Descriptor>,
    builder: lib.page.core.DescriptorBuilder
) : Descriptor, CachedNames {

    override val annotations: List<Annotation> = builder.annotations

    override fun getUniqueNames(): Set<String> {
        return uniqueNames
    }

    private val uniqueNames = builder.elementNames.toHashSet()

    override val isNullable: Boolean get() = false

    private val elementNames: Array<String> = builder.elementNames.toTypedArray()

    private val elementDescriptors = builder.elementDescriptors.compactArray()

    private val elementAnnotations: Array<List<Annotation>> =
        builder.elementAnnotations.toTypedArray()

    private val elementOptional = builder.elementOptionality.toBooleanArray()

    override fun toString(): String =
        (0 until elementsCount).joinToString(", ", "$serialName(", ")") {
            // For a descriptor named Point with elements x and y whose descriptors are named Int,
            // this prints Point(x: Int, y: Int).
            getElementName(it) + ": " + getElementDescriptor(it).serialName
        }

    override fun hashCode(): Int = _hashCode

    /**
     * Element names, annotations and optional flags are not compared; only each element's
     * descriptor serialName and kind are.
     */
    override fun equals(other: Any?): Boolean = this === other ||
            other is SerialDescriptorImpl &&
            serialName == other.serialName &&
            typeParameterDescriptors.contentEquals(other.typeParameterDescriptors) &&
            elementsCount == other.elementsCount &&
            (0 until elementsCount).all {
                getElementDescriptor(it).serialName == other.getElementDescriptor(it).serialName &&
                        getElementDescriptor(it).kind == other.getElementDescriptor(it).kind
            }

    /**
     * Declared after elementNames because initializers run in order and this reads it; duplicate
     * names keep the last position, so [a, b, a] maps a to 2.
     */
    private val elementIndices: Map<String, Int> =
        elementNames.withIndex().map { it.value to it.index }.toMap()

    /**
     * Unknown names give -3 instead of throwing.
     */
    override fun getElementIndex(name: String): Int = elementIndices[name] ?: -3

    override fun getElementName(index: Int): String = elementNames[index]

    override fun getElementDescriptor(index: Int): Descriptor = elementDescriptors[index]

    override fun getElementAnnotations(index: Int): List<Annotation> = elementAnnotations[index]

    override fun isElementOptional(index: Int): Boolean = elementOptional[index]

    override val isInline: Boolean
        get() = false

    private val typeParameterDescriptors = typeParameters.compactArray()

    private val _hashCode: Int by lazy { hashCodeImpl(typeParameterDescriptors) }

}
