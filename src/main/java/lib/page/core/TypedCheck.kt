/*
 * Source declaration that reports whether it is valid and which TypeRef it has.
 */
package lib.page.core

interface TypedCheck:SourceDeclaration{
    val isValid: Boolean
    val type: TypeRef
}
