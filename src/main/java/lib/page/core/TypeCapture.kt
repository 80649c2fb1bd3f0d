/*
 * Acts as a zero-argument function that converts the provider's Java type through TypeUtils each
 * time it is called. A null type throws.
 */
package lib.page.core

class TypeCapture(private val typeProvider: TypeSource) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke() = TypeUtils.fromType(typeProvider.javaType()!!)
}
