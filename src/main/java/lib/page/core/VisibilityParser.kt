/*
 * Maps the exact strings visible, invisible and gone to VisibilityMode values, and returns null
 * for anything else.
 */
package lib.page.core

object VisibilityParser : (String) -> VisibilityMode? {
    override operator fun invoke(string: String): VisibilityMode? {
        // Matching is case-sensitive, so "Visible" yields null.
        return when (string) {
            "visible" -> VisibilityMode.VISIBLE
            "invisible" -> VisibilityMode.INVISIBLE
            "gone" -> VisibilityMode.GONE
            else -> null
        }
    }
}
