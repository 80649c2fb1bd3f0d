/*
 * Supplies the ad state cache and the ad configuration for banners.
 */
package lib.page.core

interface BannerSource {
    fun getAdStates(): DescriptorCache<ContentReadable<*>>
    fun getAdConfig(): ScopeSource
}
