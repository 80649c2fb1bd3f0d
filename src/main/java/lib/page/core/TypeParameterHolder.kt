/*
 * Marks a type-system element that carries a TypeParameterInfo.
 */
package lib.page.core

interface TypeParameterHolder:TypeSystemElement {
    val typeParameter: TypeParameterInfo
}
