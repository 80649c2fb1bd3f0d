package lib.page.core

object VisibilityParser : ResultProvider<Visibility?>(1), (String) -> Visibility? {
    /**
     * Matching is exact and case-sensitive; any other string yields null.
     */
    override operator fun invoke(string: String): Visibility? {
        return when (string) {
            "visible" -> Visibility.VISIBLE
            "invisible" -> Visibility.INVISIBLE
            "gone" -> Visibility.GONE
            else -> null
        }
    }
}
