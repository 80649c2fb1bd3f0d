package lib.page.core

public interface ClassFilter {
    /**
     * Decides whether a class reached through typeAlias is accepted.
     */
    public fun accept(classDescriptor: ClassDescriptor, typeAlias: TypeAliasDescriptor): Boolean

    /**
     * Filter that accepts all classes.
     */
    public object AllClassesFilter : ClassFilter {
        override fun accept(classDescriptor: ClassDescriptor, typeAlias: TypeAliasDescriptor): Boolean = true
    }

    /**
     * Filter that returns false for a declaration that carries the excluded annotation.
     */
    public object NonAnnotatedClassFilter : ClassFilter {
        override fun accept(classDescriptor: ClassDescriptor, typeAlias: TypeAliasDescriptor): Boolean {
            // Only the alias's annotations are checked. classDescriptor is ignored.
            return !typeAlias.annotations.hasAnnotation(FilterAnnotations.EXCLUDED_ANNOTATION)
        }
    }
}
