/*
 * Describes an enum for serialization: each entry gets an object-kind descriptor named after the
 * enum and the entry, and equality and hashing depend only on the serial name and the entry names.
 */
package lib.page.core

class SerialEnumDescriptor : BaseSerialDescriptor {
    override val kind: DescriptorKind = DescriptorKind.EnumKind

    // Element descriptors are built on first access
    private val elements: Lazy<Array<TypeDescriptor>>

    constructor(name: String, elementsCount: Int) : super(name, null, elementsCount) {
        elements = lazy {
            // Element i is named enum name, dot, entry name, for example Color and RED give
            // Color.RED.
            Array(elementsCount) { i ->
                buildDescriptor(name + "." + elementNames[i], StructureType.ObjectType, arrayOf(), DefaultDescriptorBuilder)
            }
        }
    }

    override fun getEntry(index: Int): TypeDescriptor = elements.value[index]

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TypeDescriptor) return false
        // Any enum-kind descriptor with the same serial name and element names counts as equal,
        // even if it is another class.
        if (other.kind != DescriptorKind.EnumKind) return false

        return serialName == other.serialName
                && elementNamesOf(this) == elementNamesOf(other)
    }

    override fun hashCode(): Int {
        val nameHash = serialName.hashCode()
        val names = ElementNameIterator(this)
        var namesHash = 1
        while (names.hasNext()) {
            val name = names.next()
            // Names fold like a list hash: for names a and b it is (31 + hash(a)) * 31 + hash(b),
            // with null counting as 0.
            namesHash = namesHash * 31 + (name?.hashCode() ?: 0)
        }
        return nameHash * 31 + namesHash
    }

    override fun toString(): String = ElementNames(this).joinToString(", ", "$serialName(", ")")
}
