/*
 * Function reference named "simpleType" with a fixed JVM signature that takes one argument. invoke
 * casts its receiver to su4 and calls d with the argument cast to hn3 and true.
 */
package lib.page.core

class SimpleTypeReference(deserializer: su4) : iu1(1, deserializer), xs1 {

    override fun getName(): String {
        return "simpleType"
    }

    override fun getOwner(): an2 {
        return hv3.a(id2.a_2::class.java)
    }

    override fun getSignature(): String {
        return "computeValueClassRepresentation\$simpleType(Lorg/jetbrains/kotlin/serialization/deserialization/TypeDeserializer;Lorg/jetbrains/kotlin/metadata/ProtoBuf\$Type;)Lorg/jetbrains/kotlin/types/SimpleType;"
    }

    override fun invoke(type: Any?): Any? {
        return (receiver as su4).d(type as hn3, true)
    }
}
