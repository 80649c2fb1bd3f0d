package lib.page.core

/** A StringBuilder that starts with text (RichTextSpanner builds its no-break runs with it). */
object StringBuilderHelper {
    fun create(text: String): StringBuilder = StringBuilder(text)
}
