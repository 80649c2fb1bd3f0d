package lib.page.core

/** Starts a StringBuilder from a text (RichTextSpanner builds its non-breaking copies with it). */
object StringBuilderHelper {
    fun create(text: String): StringBuilder = StringBuilder(text)
}
