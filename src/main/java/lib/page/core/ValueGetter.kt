/*
 * Lookup by string key that returns a non-null value.
 */
package lib.page.core

interface ValueGetter {
    operator fun get(key: String): Any
}
