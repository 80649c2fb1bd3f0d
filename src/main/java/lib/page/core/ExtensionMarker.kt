/*
 * Declares a marker interface that extends BaseMarker without adding members.
 */
package lib.page.core

interface ExtensionMarker: BaseMarker
