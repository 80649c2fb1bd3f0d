/*
 * A type checker that accepts only simple type markers and hands the actual comparison to the type
 * system context; any other marker fails require with IllegalArgumentException.
 */
package lib.page.core

class SubtypeChecker(
        private val typeSystemContext: TypeSystemContext,
        options: TypeSystemOptions,
        contextFactory: TypeSystemContextFactory
) : AbstractTypeChecker(
        true,
        true,
        typeSystemContext,
        options,
        contextFactory
) {

    override fun isSubtypeOf(subType: BaseMarker, superType: BaseMarker): Boolean {
        require(subType is SimpleTypeMarker)
        require(superType is SimpleTypeMarker)
        return typeSystemContext.subtypeCheck(subType, superType)
    }

}
