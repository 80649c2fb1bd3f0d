/*
 * Decodes the elements of buffer in order, naming each one by its index as a string.
 */
package lib.page.core

class JsonArrayListDecoder(json: lh2, val buffer: qh2) : t0(json) {
    val size = buffer.size
    var idx = -1

    override fun Z(): fi2 = buffer

    override fun U(descriptor: j54, index: Int): String = index.toString()

    override fun x(descriptor: j54): Int {
        // Each call advances idx; with size 3 it returns 0, 1, 2, and then -1 on every later call.
        return if (idx < size - 1) ++idx else -1
    }

    override fun W(tag: String): fi2 = buffer.b[tag.toInt()]

}
