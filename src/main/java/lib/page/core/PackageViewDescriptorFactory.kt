package lib.page.core

interface PackageViewDescriptorFactory {
    fun createPackageViewDescriptor(
        module: ModuleImpl,
        fqName: FqName,
        storageManager: SignatureFactory
    ): PackageView

    /**
     * Returns a plain PackageView built from exactly the given arguments.
     */
    object DefaultFactory : PackageViewDescriptorFactory {
        override fun createPackageViewDescriptor(
            module: ModuleImpl,
            fqName: FqName,
            storageManager: SignatureFactory
        ): PackageView =
            PackageView(module, fqName, storageManager)
    }

    companion object {
        /**
         * Capability key named after this interface.
         */
        val tag = CapabilityKey("PackageViewDescriptorFactory")
    }
}
