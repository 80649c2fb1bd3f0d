/*
 * Wraps another BannerSource and shares its adStates, but exposes a new ScopeImpl built on itself
 * as scopeAdData; the origin's scope is kept in adConfig.
 */
package lib.page.core

import java.util.ArrayList

class ModuleContext(origin: BannerSource) : BannerSource {
    val adConfig: ScopeSource =
        origin.scopeAdData
    val items = ArrayList<Any>()
    override val adStates: DescriptorCache<ContentReadable<*>> = origin.adStates
    val memberScope = ScopeImpl(this)
    override val scopeAdData: ScopeSource
        get() = memberScope
}
