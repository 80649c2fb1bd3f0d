package lib.page.core

/**
 * An Item that also has a name.
 */
interface NamedItem : Item {

    /** Item name. */
    fun getName(): String
}
