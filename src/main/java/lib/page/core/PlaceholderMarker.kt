/*
 * Declares a class implementing ExtensionInterface that has no members of its own.
 */
package lib.page.core

class PlaceholderMarker: ExtensionInterface
