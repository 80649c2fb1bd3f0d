/*
 * A classifier type with optional annotations and two flags. The short constructor leaves the
 * annotations null and isPlain false, and EMPTY carries no type.
 */
package lib.page.core

class TypeQualifiers(
        val type: ClassifierType?,
        val qualifiers: TypeAnnotations?,
        val isMarkedNullable: Boolean,
        val isPlain: Boolean
) {
    constructor(type: ClassifierType?, isMarkedNullable: Boolean) : this(type, null, isMarkedNullable, false)

    companion object {
        val EMPTY = TypeQualifiers(null, false)
    }
}
