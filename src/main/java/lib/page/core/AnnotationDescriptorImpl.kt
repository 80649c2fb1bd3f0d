/*
 * Describes the retention annotation and computes its arguments lazily, once, through the storage
 * manager.
 */
package lib.page.core

internal class AnnotationDescriptorImpl(
    annotation: AnnotationModel,
    c: ResolverContext
) : AnnotationDescriptorBase(c, annotation, BuiltinNames.FqNames.retention) {

    override val allValueArguments: Map<Name, ConstantValueBase<*>> by c.components.storageManager.createLazyValue {
        // Maps the first enum argument's entry name to an AnnotationRetention entry under the
        // default member name; any miss gives an empty map.
        AnnotationTargetMapper.retentionsByName.let { map ->
            (firstArgument as? EnumValueArgument)?.entryName
                ?.asString()
                ?.let { map[it] }
                ?.let {
                    Name.identifier(it.name)
                        .let { name -> EnumEntryValue(ClassRef.topLevel(BuiltinNames.FqNames.annotationRetention), name) }
                }
                ?.let { mapOf(AnnotationNames.defaultMemberName to it) } ?: emptyMap()
        }
    }
}
