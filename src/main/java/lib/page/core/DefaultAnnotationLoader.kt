/*
 * Supplies an annotation loader that finds nothing: the loading methods return a new empty list on
 * each call, and the collecting methods leave the lists and the sink they are given unchanged.
 */
package lib.page.core

/** Takes the constant that AnnotationLoader.getPropertyConstant loads. */
interface ConstantSink

/** The loader of AnnotationLoader.NO_ANNOTATIONS: it finds no annotations and no constants. */
class DefaultAnnotationLoader : AnnotationLoader {
    /**
     * The list is new on each call, so a caller may add to it without touching another caller's
     * list.
     */
    override fun getBackingFieldAnnotations(c: ResolverContext, backingFieldProto: DescriptorProto?) = ArrayList<Any?>()

    override fun getDelegateAnnotations(c: ResolverContext, delegateFieldProto: DescriptorProto?, nameResolver: Name, variable: ArrayList<Any?>) {
    }

    /**
     * Nothing is handed to q, so the property never gets a constant from here.
     */
    override fun getPropertyConstant(c: ResolverContext, proto: DescriptorProto?, variable: Name, q: ConstantSink) {
    }

    override fun loadClassAnnotations(c: ResolverContext, classProto: ClassProto) = ArrayList<Any?>()

    override fun loadCallableAnnotations(c: ResolverContext, callableProto: ClassProto, name: Name, result: ArrayList<Any?>) {
    }

    override fun collectAnnotations(c: ResolverContext, proto: DescriptorProto, result: ArrayList<Any?>) {
    }

    override fun loadTypeAnnotations(c: ResolverContext, proto: DescriptorProto) = ArrayList<Any?>()
}
