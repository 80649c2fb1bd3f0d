/*
 * Marker interface: a ResultProvider of a non-null type, adding no members.
 */
package lib.page.core

interface BoundedValue<T : Any> : ResultProvider<T>
