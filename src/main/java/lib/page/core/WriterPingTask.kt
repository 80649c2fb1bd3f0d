package lib.page.core

import java.io.IOException

/**
 * Task that sends a ping frame through the connection's writer.
 */
class WriterPingTask(name: String, val connection: Connection) :
        NamedTask(name, true) {

    /**
     * Always returns -1; an IOException from the ping is passed to the connection's fail.
     */
    override fun runOnce(): Long {
        val conn = connection

        try {
            conn.writer.ping(2, 0, false)
        } catch (ioe: IOException) {
            conn.fail(ioe)
        }

        return -1
    }

}
