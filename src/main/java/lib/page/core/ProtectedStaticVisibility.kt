/*
 * Defines the protected static visibility, rendered with a marker comment and normalized to
 * Protected.
 */
package lib.page.core

object ProtectedStaticVisibility : Visibility("protected_static", true) {
    override val descriptorRenderer: String
        get() = "protected/*protected static*/"

    override val normalize: Visibility
        get() = Visibilities.Protected
}
