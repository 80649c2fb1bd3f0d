/*
 * Element source over a package fragment; prepare does nothing, and toString lists the fragment's
 * member keys.
 */
package lib.page.core

class PackageMembersScope(
    val packageFragment: PackageFragment
) : ElementSource {
    override fun prepare() {
    }

    override fun toString(): String {
        return "$packageFragment: ${packageFragment.members.keys}"
    }
}
