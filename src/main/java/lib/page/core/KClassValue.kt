/*
 * Represents a class-literal constant and resolves it to a KClass type whose single type argument
 * is the referenced class. A value is either a local class that carries its type directly, or a
 * normal class given by a ClassId and an array nesting depth. All three constructors wrap their
 * input into one of these two cases. Resolution looks the class up in the given module.
 */
package lib.page.core

class KClassValue : ConstantValue<KClassValue.ClassValue> {
    constructor(value: ClassValue.LocalClass) : super(value)
    constructor(value: ClassLiteralValue) : super(ClassValue.NormalClass(value))
    constructor(classId: ClassId, arrayNestedness: Int) : super(ClassValue.NormalClass(ClassLiteralValue(classId, arrayNestedness)))

    /**
     * For a normal class, the argument type is built from the resolved class's default type and
     * then wrapped in an array type once per nesting level. For example, a nesting of 2 on a class
     * C gives an array of arrays of C.
     */
    override fun resolveType(module: ModuleDescriptor): SimpleTypeMarker {
        val kClass = module.builtIns.getBuiltInClass(BuiltInNames.Classes.kClass.toFqName())
        val kType: SimpleTypeMarker = when (val value = this.value) {
            is ClassValue.LocalClass -> value.type
            is ClassValue.NormalClass -> {
                val classId = value.value.classId
                val descriptor = module.resolveClassByClassId(classId)
                val arrayNestedness = value.value.arrayNestedness
                // If the ClassId cannot be resolved, the result is an error type that records the
                // class id and the nesting depth, and nothing is thrown.
                if (descriptor == null) {
                    ErrorUtils.createErrorType(
                        ErrorTypeKind.UNRESOLVED_KCLASS_CONSTANT_VALUE,
                        classId.toString(), arrayNestedness.toString()
                    )
                } else {
                    var result = descriptor.defaultType.toArgumentType()
                    // Wrap the class type once per array nesting level
                    repeat(arrayNestedness) {
                        result = module.builtIns.getArrayType(result)
                    }
                    result
                }
            }
        }

        // The result carries empty attributes and exactly one projection, the computed argument
        // type.
        return KotlinTypeFactory.simpleType(
            TypeAttributes.Empty,
            kClass,
            arrayListOf(TypeProjectionImpl(kType))
        )
    }

    sealed class ClassValue {
        data class LocalClass(
            val type: SimpleTypeMarker
        ) : ClassValue()

        data class NormalClass(
            val value: ClassLiteralValue
        ) : ClassValue()
    }
}
