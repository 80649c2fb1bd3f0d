/*
 * Describes an annotated parameter by name, type and whether it is vararg.
 */
package lib.page.core

interface ParameterInfo : AnnotatedDeclaration {
    val name: Name
    val type: TypeRef
    val isVararg: Boolean
}
