package lib.page.core

/**
 * A declaration that exposes its source element.
 */
interface SourceDeclaration : AnnotatedDeclaration, ModifierOwner, NamedElement {
    /**
     * The source element behind this declaration.
     */
    val source: SourceElement
}
