package lib.page.core

/**
 * Declaration whose annotations can be listed or looked up by FQ name.
 */
interface AnnotatedDeclaration : ResolverRequest {

    /**
     * Annotations on this declaration.
     */
    val annotations: Collection<AnnotationElement>

    /**
     * Returns a specific annotation on this declaration.
     *
     * @param fqName the FQ name of the annotation.
     * @return the annotation instance, or null if not found.
     */
    fun findAnnotation(fqName: FqName): AnnotationElement?

    fun release()
}
