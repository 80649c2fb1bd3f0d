package lib.page.core

/**
 * Every declaration has a source element and a module, but its fqName may be null.
 */
interface Declaration : ScopeOwner {
    val sourceElement: SourceRef

    /**
     * The fully qualified name of the declaration.
     */
    val fqName: FqName?

    val module: ModuleRef
}
