/*
 * Implements java.lang.reflect.ParameterizedType from a raw class, an optional owner type and a
 * list of type arguments. Equality accepts any ParameterizedType whose raw type, owner and
 * argument contents match. The type name is built through TypeNames and CollectionUtils2.
 */
package lib.page.core

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ParameterizedTypeImpl(
    @JvmField val rawClass: Class<*>,
    @JvmField val owner: Type?,
    list: ArrayList<Type>
) :
    ParameterizedType, Type {
    @JvmField
    val typeArguments: Array<Type> = list.toTypedArray()

    /**
     * Adapter that lets joinTo render each argument with TypeNames.typeToString.
     */
    object TypeNameFunction : kotlin.jvm.functions.Function1<Type, CharSequence> {
        override fun invoke(p1: Type): CharSequence = TypeNames.typeToString(p1)
    }

    override fun equals(other: Any?): Boolean {
        if (other is ParameterizedType) {
            val type = other
            val rawType = type.rawType
            return rawClass == rawType && owner == type.ownerType &&
                    typeArguments.contentEquals(type.actualTypeArguments)
        }
        return false
    }

    override fun getActualTypeArguments(): Array<Type> = typeArguments

    override fun getOwnerType(): Type? = owner

    override fun getRawType(): Type = rawClass

    override fun getTypeName(): String {
        val builder = StringBuilder()
        val ownerType = this.owner
        // With an owner the name reads owner, then "$", then the simple name; without one, the raw
        // class is rendered in full.
        if (ownerType != null) {
            builder.append(TypeNames.typeToString(ownerType))
            builder.append("$")
            builder.append(rawClass.simpleName)
        } else {
            builder.append(TypeNames.typeToString(rawClass))
        }
        if (typeArguments.isNotEmpty()) {
            // The arguments are joined with ", " inside angle brackets, so two arguments A and B
            // give "<A, B>".
            CollectionUtils2.joinTo(
                typeArguments,
                builder,
                ", ",
                "<",
                ">",
                -1,
                "...",
                TypeNameFunction
            )
        }
        return builder.toString()
    }

    override fun hashCode(): Int {
        // A null owner adds 0, and argument hashing uses array contents, which matches equals.
        return rawClass.hashCode() xor (owner?.hashCode() ?: 0) xor typeArguments.contentHashCode()
    }

    override fun toString(): String = getTypeName()
}
