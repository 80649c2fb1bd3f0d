/*
 * Base for string filters: apply decides each item, and enabled is a flag.
 */
package lib.page.core

abstract class FilterBase(val enabled: Boolean) {
    abstract fun apply(item: String): Boolean
}
