/*
 * Returns what the module's registry finds under the tag's key.
 */
package lib.page.core

class ModuleClassLookup(val tag: LookupTarget) : Function1<ResolvedModule, Any?> {
    override fun invoke(module: ResolvedModule): Any? =
        module.registry().find(tag.key())
}
