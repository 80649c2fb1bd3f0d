/*
 * Declares a descriptor that exposes a name value.
 */
package lib.page.core

interface ValueHolder2: BaseDescriptor {
   val value: Name
}
