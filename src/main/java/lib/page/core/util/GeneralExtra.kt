/*
 * Wraps an immutable string-to-string map, empty by default.
 */
package lib.page.core.util

data class GeneralExtra(val map : Map<String, String> = emptyMap())
