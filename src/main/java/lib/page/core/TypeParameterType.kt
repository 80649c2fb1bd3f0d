/*
 * Projection that is always a star projection with out variance; its type is built from the type
 * parameter on the first getType call and then reused.
 */
package lib.page.core

class TypeParameterType(private val typeParameter: TypeParameterInfo) : ProjectionBase() {
    /**
     * PUBLICATION mode lets several threads run the initializer at once, but only the first
     * finished value is kept and returned to all.
     */
    private val lazyType by lazy(LazyThreadSafetyMode.PUBLICATION) { TypeParameterUtils.starProjectionType(typeParameter) }

    override val isStar: Boolean
        get() = true

    override val variance: ProjectionKind
        get() = ProjectionKind.OUT_VARIANCE

    override fun refine(kotlinTypeRefiner: TypeRefiner):Projection=this

    override fun getType():ResolvedType=lazyType
}
