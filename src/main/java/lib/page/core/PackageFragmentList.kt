/*
 * Answers package lookups by fully qualified name with linear scans over a fixed fragment
 * collection.
 */
package lib.page.core

import java.util.ArrayList

class PackageFragmentList(packages: ArrayList<PackageFragment>): PackageFragmentProvider {
    val packages: Collection<PackageFragment> = packages

    override fun a(fqName: FqName): List<PackageFragment> {
        return packages.filter { it.fqName == fqName }
    }

    override fun b(fqName: FqName, destination: ArrayList<PackageFragment>) {
        destination.addAll(packages.filter { it.fqName == fqName })
    }

    override fun c(fqName: FqName): Boolean {
        // True when no fragment has the given name, so an empty collection gives true.
        return packages.all { !(it.fqName == fqName) }
    }

    /**
     * Returns the name of each fragment whose parent is fqName, skipping the root; a name is
     * listed once per matching fragment, so duplicates are kept.
     */
    override fun r(fqName: FqName, nameFilter: (Name) -> Boolean): Collection<FqName> {
        return packages
                .asSequence()
                .map { it.fqName }
                .filter { !it.isRoot && it.parent() == fqName }
                .toList()
    }
}
