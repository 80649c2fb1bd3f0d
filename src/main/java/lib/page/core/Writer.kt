/*
 * A functional interface that writes a payload to a target and may throw IOException, with a
 * shared DefaultWriter instance available as DEFAULT.
 */
package lib.page.core

import java.io.IOException

public fun interface Writer {
    @Throws(IOException::class)
    public fun write(target: WriteTarget, payload: WritePayload)

    public companion object {
        /**
         * Default instance.
         */
        @JvmField
        public val DEFAULT: DefaultWriter = DefaultWriter()
    }
}
