package lib.page.core

/** Answers whether one simple type is a subtype of another (SubtypeChecker). */
interface TypeSystemContext {
    fun subtypeCheck(subType: SimpleTypeMarker, superType: SimpleTypeMarker): Boolean
}

/** Settings that a type checker is made with (SubtypeChecker). */
interface TypeSystemOptions

/** Makes type system contexts for a type checker (SubtypeChecker). */
interface TypeSystemContextFactory

/** A type checker over a type system context; isSubtypeOf compares two type markers. */
abstract class AbstractTypeChecker(
    errorTypesEqualToAnything: Boolean,
    stubTypesEqualToAnything: Boolean,
    typeSystemContext: TypeSystemContext,
    options: TypeSystemOptions,
    contextFactory: TypeSystemContextFactory
) {
    abstract fun isSubtypeOf(subType: BaseMarker, superType: BaseMarker): Boolean
}
