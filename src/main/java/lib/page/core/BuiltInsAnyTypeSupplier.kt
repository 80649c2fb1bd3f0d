package lib.page.core

class BuiltInsAnyTypeSupplier(
    val moduleDescriptor: jl2
) : oq2(0), vs1<ba4> {
    /**
     * This is evaluated on every invoke, and nothing is cached.
     */
    override fun invoke(): ba4 = moduleDescriptor.a.n().f()
}
