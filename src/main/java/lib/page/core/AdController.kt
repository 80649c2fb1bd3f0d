/*
 * Contract for an ad unit: listener, lifecycle calls (start, pause, resume, stop, dispose),
 * readiness flags and tag, filter and policy setup.
 */
package lib.page.core

interface AdController {
    fun setListener(listener: AdListener)

    fun pause()

    fun resume()

    val isReady: Boolean

    val isActive: Boolean

    fun start()

    fun stop()

    fun setTags(tags: LinkedHashSet<AdTag>)

    val selectedKeys: Set<FqName>

    fun setFilters(filters: Set<AdTag>)

    fun reset()

    fun setPolicy(policy: AdPolicy)
    fun clear()
    fun flush()
    fun dispose()

}
