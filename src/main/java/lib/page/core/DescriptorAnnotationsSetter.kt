/*
 * Copies the serializer's annotations onto a ClassBuilder receiver; any other receiver fails the
 * cast.
 */
package lib.page.core

class DescriptorAnnotationsSetter(val serializer: SerializerHolder<Any?>) :
    LambdaBase(1), Transform1<Any?> {
    override fun invoke(receiver: Any?): Any? {
        (receiver as ClassBuilder).annotations = serializer.annotations
        return Unit
    }
}
