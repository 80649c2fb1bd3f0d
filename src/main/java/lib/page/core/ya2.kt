package lib.page.core

import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.constants.IntegerValueConstant
import kotlin.reflect.jvm.internal.impl.types.KotlinType

/** kotlin-reflect's IntegerValueConstant under its obfuscated names: [a] is the value, a(module) its type. */
abstract class ya2<T>(@JvmField val a: T) : IntegerValueConstant<T>(a) {
    abstract fun a(module: ModuleDescriptor): KotlinType

    override fun getType(module: ModuleDescriptor): KotlinType = a(module)
}
