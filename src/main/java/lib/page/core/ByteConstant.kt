/*
 * Byte constant that prints as Kotlin source, so 5 gives "5.toByte()", and takes the module's
 * built-in Byte type as its type.
 */
package lib.page.core

import kotlin.reflect.jvm.internal.impl.builtins.PrimitiveType
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor
import kotlin.reflect.jvm.internal.impl.types.KotlinType

class ByteConstant(value: Byte) : ya2<Byte>(value) {
        override fun toString(): String {
            return "${a.toInt()}.toByte()"
        }

        override fun a(module: ModuleDescriptor): KotlinType {
            return module.builtIns.getPrimitiveKotlinType(PrimitiveType.BYTE)
        }
    }
