package lib.page.core

/**
 * Type element that exposes the declared upper bounds.
 */
interface TypeVariableBounds : TypeElement {

    /**
     * The upper bounds.
     */
    val upperBounds: Collection<BoundType>
}
