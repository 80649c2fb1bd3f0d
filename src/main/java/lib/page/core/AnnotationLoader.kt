/*
 * Loads annotations for classes, callables, backing and delegate fields and types, and reads
 * property constants, each against a ResolverContext.
 */
package lib.page.core

interface AnnotationLoader {

    fun getBackingFieldAnnotations(c: ResolverContext, backingFieldProto: DescriptorProto?): ArrayList<Any?>

    /**
     * Returns nothing, so any output goes through its arguments, such as the variable list.
     */
    fun getDelegateAnnotations(c: ResolverContext, delegateFieldProto: DescriptorProto?, nameResolver: Name, variable: ArrayList<Any?>)

    fun getPropertyConstant(c: ResolverContext, proto: DescriptorProto?, variable: Name, q: ConstantSink)

    fun loadClassAnnotations(c: ResolverContext, classProto: ClassProto): ArrayList<Any?>

    fun loadCallableAnnotations(c: ResolverContext, callableProto: ClassProto, name: Name, result: ArrayList<Any?>)

    fun collectAnnotations(c: ResolverContext, proto: DescriptorProto, result: ArrayList<Any?>)

    fun loadTypeAnnotations(c: ResolverContext, proto: DescriptorProto): ArrayList<Any?>

    companion object {
        // Shared DefaultAnnotationLoader instance.
        val NO_ANNOTATIONS = DefaultAnnotationLoader()
    }
}
