/*
 * Creates a PackageView for a module and fully qualified name. DefaultFactory builds it directly
 * from those arguments.
 */
package lib.page.core

import kotlin.reflect.jvm.internal.impl.storage.StorageManager

interface PackageViewDescriptorFactory {
    fun createPackageViewDescriptor(
        module: ModuleImpl,
        fqName: FqName,
        storageManager: StorageManager
    ): PackageView

    object DefaultFactory : PackageViewDescriptorFactory {
        override fun createPackageViewDescriptor(
            module: ModuleImpl,
            fqName: FqName,
            storageManager: StorageManager
        ): PackageView =
            PackageView(module, fqName, storageManager)
    }

    companion object {
        /**
         * Capability key that identifies a PackageViewDescriptorFactory, named after the
         * interface.
         */
        val tag = CapabilityKey<PackageViewDescriptorFactory>("PackageViewDescriptorFactory")
    }
}
