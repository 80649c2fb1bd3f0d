/*
 * Gathers one annotation's named arguments into a map during the visit, then on visitEnd adds an
 * AnnotationDescriptorImpl to the shared results list unless the context ignores the annotation or
 * the class given under "value".
 */
package lib.page.core

class AnnotationArgumentsCollector(
    val context: ClassContext,
    val moduleDescriptor: ModuleDescriptor,
    val annotationClassId: ChannelId,
    val results: MutableList<AnnotationDescriptor>,
    val source: SourceElement
) : ClassContext.AnnotationVisitor() {

    val arguments = hashMapOf<Name, ConstantValue<*>?>()

    override fun visitArgument(name: Name?, value: ConstantValue<*>?) {
        // Unnamed arguments are dropped, and a repeated name keeps its last value.
        if (name != null) {
            arguments[name] = value
        }
    }

    override fun visitEnd() {
        // For the default id, an ignored class literal under "value" skips the annotation as well
        var shouldSkip = annotationClassId == ChannelRegistry.defaultChannelId &&
                (((arguments[Name.identifier("value")] as? KClassValue)?.value as? KClassValue.ClassValue.NormalClassValue)?.value?.classId?.let { context.isIgnored(it) } ?: false)
        if (!shouldSkip) {
            if (!context.isIgnored(annotationClassId)) {
                results.add(AnnotationDescriptorImpl(moduleDescriptor.defaultType(), arguments, source))
            }

        }
    }
}
