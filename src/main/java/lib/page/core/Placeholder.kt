/*
 * One shared Sentinel object that adds no members of its own.
 */
package lib.page.core

object Placeholder : Sentinel()
