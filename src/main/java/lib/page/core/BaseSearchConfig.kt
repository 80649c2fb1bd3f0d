/*
 * Subclasses inherit a fixed content type and a resource-defined URL.
 */
package lib.page.core

abstract class BaseSearchConfig {
    val contentType: String = "text"
    val googleUrl: String = AppContextHolder.getAppContext()
        .resources.getString(R.string.google_url_2)
}
