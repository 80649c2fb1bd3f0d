/*
 * Singleton built-ins, set up when first loaded, whose class filter accepts every class.
 */
package lib.page.core

object BuiltInsProvider : BuiltInsBase(NamedStorageManager("FallbackBuiltIns")) {
    init {
        setup(true)
    }

    override fun getClassFilter(): ClassFilter = ClassFilter.AllClassesFilter
}
