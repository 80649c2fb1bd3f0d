/*
 * Contract for building a type from a proto, an id and lower and upper bounds. The disabled
 * factory throws IllegalArgumentException on every call, so any use of it fails at once.
 */
package lib.page.core

interface FlexibleTypeFactory {
    fun createType(
        proto: TypeProto,
        flexibleId: String,
        lowerBound: SimpleKotlinType,
        upperBound: SimpleKotlinType
    ): SimpleTypeMarker
    object DisabledFlexibleTypeFactory: FlexibleTypeFactory {
        override fun createType(
            proto: TypeProto,
            flexibleId: String,
            lowerBound: SimpleKotlinType,
            upperBound: SimpleKotlinType
        ): SimpleTypeMarker {
            throw IllegalArgumentException("This method should not be used.")
        }
    }
}
