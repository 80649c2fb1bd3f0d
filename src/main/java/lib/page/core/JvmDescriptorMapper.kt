/*
 * Wraps strings longer than one character as object descriptors, so "Foo" becomes "LFoo;", while
 * "I" is returned unchanged.
 */
package lib.page.core

val JvmDescriptorMapper : (String) -> String = {
    if (it.length > 1) "L${it};"
    else it
}
