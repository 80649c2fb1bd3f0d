/*
 * Declares a marker interface that extends ValueMarker and adds no members.
 */
package lib.page.core

interface DivValueMarker : ValueMarker
