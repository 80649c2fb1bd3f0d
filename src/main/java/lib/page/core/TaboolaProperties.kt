package lib.page.core

/** The Taboola native page and placement this app asks recommendations for. */
open class TaboolaProperties {
    val pageType = "article"
    val pageUrl = "https://" + AppContextHolder.getAppContext().packageName
    val placement = "Mid Article"
    val placementName get() = placement
    val placementId get() = placement
}

/** The same page and placement under the name TaboolaRecommendationCallback reads. */
typealias TaboolaPlacementConfig = TaboolaProperties

/** The same page and placement under the name TaboolaMrecController reads. */
class NativePageProperties : TaboolaProperties()
