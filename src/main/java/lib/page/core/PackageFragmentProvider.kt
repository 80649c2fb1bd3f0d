package lib.page.core

import kotlin.reflect.jvm.internal.impl.descriptors.PackageFragmentProviderOptimized

/** A package's part in a module: kotlin-reflect's PackageFragmentDescriptor. */
typealias PackageFragment = kotlin.reflect.jvm.internal.impl.descriptors.PackageFragmentDescriptor

/**
 * kotlin-reflect's PackageFragmentProviderOptimized (as CoreUtils calls it), whose members PackageFragmentList
 * writes under obfuscated names: a the fragments of a package, b collects them, c whether there are none,
 * r the sub-packages.
 */
interface PackageFragmentProvider : PackageFragmentProviderOptimized {
    fun a(fqName: FqName): List<PackageFragment>
    fun b(fqName: FqName, destination: ArrayList<PackageFragment>)
    fun c(fqName: FqName): Boolean
    fun r(fqName: FqName, nameFilter: (Name) -> Boolean): Collection<FqName>

    override fun getPackageFragments(fqName: FqName) = a(fqName)
    override fun collectPackageFragments(fqName: FqName, packageFragments: MutableCollection<PackageFragment>) {
        packageFragments.addAll(ArrayList<PackageFragment>().also { b(fqName, it) })
    }
    override fun isEmpty(fqName: FqName) = c(fqName)
    override fun getSubPackagesOf(fqName: FqName, nameFilter: (Name) -> Boolean) = r(fqName, nameFilter)
}
