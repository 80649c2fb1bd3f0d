package lib.page.core

import java.lang.reflect.Type

object TypeNames {
    /** A class by its name (arrays as "element[]"), any other type by its own toString. */
    fun typeToString(type: Type): String =
        if (type is Class<*>) {
            if (type.isArray) typeToString(type.componentType) + "[]" else type.name
        } else {
            type.toString()
        }
}
