/*
 * Checks that JsonFormat writes a Counsel.Remote with a leading "type" discriminator holding its
 * full class name. The text must read back as an equal value even with surrounding whitespace.
 * Trailing content, truncated text or an unknown type must throw SerializationException.
 */
package lib.page.core

import kotlinx.serialization.SerializationException
import net.melsara.ai.ui.parameter.Counsel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** JsonFormat as RequestCounselViewModel hands a counsel to the response screen. */
class JsonFormatTest {
    /**
     * Quotes and braces in the question must be escaped on encode and restored on decode.
     */
    private val counsel = Counsel.Remote(typedStyleId = 3, question = "Why \"now\"? {really}")

    @Test
    fun counselRoundTripsWithTypeDiscriminator() {
        val text = JsonFormat.encodeToString(Counsel.serializer(), counsel)
        assertTrue(text, text.startsWith("{\"type\":\"net.melsara.ai.ui.parameter.Counsel.Remote\""))
        assertEquals(counsel, JsonFormat.decodeFromString(Counsel.serializer(), " $text \n"))
    }

    @Test
    fun badInputFails() {
        val text = JsonFormat.encodeToString(Counsel.serializer(), counsel)
        // A second object after the first one is rejected, not ignored.
        assertThrows(SerializationException::class.java) { JsonFormat.decodeFromString(Counsel.serializer(), "$text {}") }
        assertThrows(SerializationException::class.java) { JsonFormat.decodeFromString(Counsel.serializer(), text.dropLast(1)) }
        assertThrows(SerializationException::class.java) { JsonFormat.decodeFromString(Counsel.serializer(), "{\"type\":\"nope\"}") }
    }
}
