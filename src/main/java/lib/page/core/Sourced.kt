/*
 * Marks a declaration node that also carries `SourceInfo` describing where it came from.
 */
package lib.page.core

interface Sourced : DeclarationNode {
    val source: SourceInfo
}
