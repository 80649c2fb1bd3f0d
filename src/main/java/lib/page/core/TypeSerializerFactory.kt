/*
 * Defines a factory that turns type-argument serializers into one serializer, with one variant
 * that always answers null and one that always throws NullPointerException.
 */
package lib.page.core

abstract class TypeSerializerFactory {
    abstract fun getSerializer(typeArgumentsSerializers: List<DescriptorSerializer<*>>): DescriptorSerializer<*>?

    class NullSerializerFactory: TypeSerializerFactory() {
        override fun getSerializer(typeArgumentsSerializers: List<DescriptorSerializer<*>>): DescriptorSerializer<*>? {
            return null
        }

        override fun hashCode(): Int {
            throw NullPointerException()
        }

        // Any two instances of the same class compare equal.
        override fun equals(other: Any?): Boolean {
            if (other == null) return false
            return if (this === other) true else other::class == this::class
        }

    }

    class ThrowingSerializerFactory : TypeSerializerFactory() {
        override fun getSerializer(typeArgumentsSerializers: List<DescriptorSerializer<*>>): DescriptorSerializer<*>? {
            throw NullPointerException()
        }
    }
}
