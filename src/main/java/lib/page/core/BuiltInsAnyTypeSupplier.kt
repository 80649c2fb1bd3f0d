/*
 * Each invocation returns the built-in Any type from the builtIns of moduleDescriptor.a.
 */
package lib.page.core

import kotlin.reflect.jvm.internal.impl.types.SimpleType

class BuiltInsAnyTypeSupplier(
    val moduleDescriptor: jl2
) : oq2(0), vs1<SimpleType> {
    override fun invoke(): SimpleType = moduleDescriptor.a.builtIns.anyType
}
