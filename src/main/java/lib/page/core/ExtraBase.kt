/*
 * Adds no members to `ExtraRoot`; it serves only as an abstract base type to extend.
 */
package lib.page.core

abstract class ExtraBase : ExtraRoot()
