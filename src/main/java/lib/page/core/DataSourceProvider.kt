/*
 * Gives implementers access to a single content source.
 */
package lib.page.core

interface DataSourceProvider {
    val source: ContentSource
}
