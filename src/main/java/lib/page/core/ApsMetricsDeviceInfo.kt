/*
 * Holds optional device descriptors that default to null; osName and appType sit in the class
 * body, so data-class equals, hashCode, copy and toString ignore them.
 */
package lib.page.core

data class ApsMetricsDeviceInfo(
    val platformCategory: String? = null,
    val screenSize: String? = null,
    val deviceType: String? = null,
    val connectionType: String? = null,
    val platformCategoryVersion: String? = null,
) {
    val osName: String = "android"
    val appType: String = "app"
}
