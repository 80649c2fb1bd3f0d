/*
 * Builds, once in a companion init block, an abstract public class descriptor with a single
 * in-variance type parameter T, and exposes it as typeParamClass. The descriptor sits in a package
 * fragment of the error module under fixed fake names. It gets its type parameter list first and
 * then a type constructor built from that same list, its supertypes and its storage manager.
 */
package lib.page.core

import java.util.Collections

/**
 * 타입 파라미터 T를 가진 가상의 클래스 디스크립터를 보관한다.
 */
class GenericTypeHolder {
    companion object {
        val typeParamClass: ClassDescriptorBuilder

        /**
         * generate fake class with generics
         */
        init {
            // create fake class with type parameter T
            val typeParamClass =
                ClassDescriptorBuilder(
                    PackageFragment(ErrorModules.module, FakeClassNames.packageName),
                    FakeClassNames.qualifiedName.shortName(),
                    DEFAULT_SOURCE.NO_SOURCE
                )
            typeParamClass.modality = Modality.ABSTRACT
            typeParamClass.visibility = Visibilities.PUBLIC
            // Index 0, since T is the first and only parameter.
            val typeParameters = listOf(TypeParameterImpl.create(
                typeParamClass,
                Variance.IN_VARIANCE,
                Name.identifier("T"),
                0, DEFAULT_SOURCE.NO_SOURCE)
            )
            // The parameter list may be set only once; a descriptor that already has one throws
            // instead.
            if (typeParamClass.declaredTypeParameters != null) {
                throw IllegalStateException("Type parameters are already set for " + typeParamClass.name)
            }
            val parameterList = ArrayList(typeParameters)
            typeParamClass.declaredTypeParameters = parameterList
            // Built after declaredTypeParameters is assigned and from the same list, so both
            // report the same parameters.
            typeParamClass.typeConstructor = ClassTypeConstructor(
                typeParamClass,
                parameterList,
                typeParamClass.supertypes,
                typeParamClass.storageManager
            )
            for (member in Collections.emptySet<CallableMember>()) {
                (member as CallableMemberBase).updateReturnType(typeParamClass.defaultType())
            }

            this.typeParamClass = typeParamClass
        }
    }
}
