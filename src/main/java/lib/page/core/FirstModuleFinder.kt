/*
 * Returns the first ModuleFragment among the module's default-capability fragments, skipping
 * fragments of other types.
 */
package lib.page.core

object FirstModuleFinder : Transform1<ModuleDescriptor, ModuleFragment<*>> {
    override fun invoke(module: ModuleDescriptor): ModuleFragment<*> {
        val packageFragments: List<ModuleFragment<*>> =
            module.getCapability(CapabilityKeys.DEFAULT).fragments.mapNotNull { it as? ModuleFragment<*> }
        // first() throws NoSuchElementException when no fragment matched.
        return packageFragments.first()
    }
}
