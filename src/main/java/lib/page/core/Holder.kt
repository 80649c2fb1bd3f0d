package lib.page.core

/**
 * Empty singleton with no members.
 */
object Holder
