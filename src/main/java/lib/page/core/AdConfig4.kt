/*
 * Reads each setting from the JsonFormat's config once, at construction, and keeps the
 * serializersModule as config.
 */
package lib.page.core

class AdConfig4(lh: JsonFormat) {

    /**
     * Only enabled, preload and cacheable are var, so only these can be changed afterwards.
     */
    var enabled = lh.config.enabled
    var preload = lh.config.preload
    var cacheable = lh.config.cacheable
    val muted = lh.config.muted
    val skippable = lh.config.skippable
    val rewardable = lh.config.rewardable

    val adUnitId = lh.config.adUnitId
    val verbose = lh.config.verbose

    val testMode = lh.config.testMode
    val placementKey = lh.config.placementKey
    val closable = lh.config.closable
    val autoClose = lh.config.autoClose

    val config: ErrorEnvironment = lh.serializersModule
}
