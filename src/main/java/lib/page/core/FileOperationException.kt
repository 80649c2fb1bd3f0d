package lib.page.core

import java.io.File
import java.io.IOException

/**
 * [IOException] thrown during a file operation. The message names the
 * file, the other file involved, if any, and the reason, if any.
 */
public open class FileOperationException
public constructor(
    file: File,
    target: File?,
    reason: String?
) : IOException(buildMessage(file, target, reason)) {

    internal companion object {
        /**
         * For example, a.txt, b.txt and "exists" give "a.txt -> b.txt: exists". A null part is
         * left out along with its separator.
         */
        private fun buildMessage(file: File, other: File?, reason: String?): String {
            val sb = StringBuilder("$file")
            if (other != null) {
                sb.append(" -> $other")
            }
            if (reason != null) {
                sb.append(": $reason")
            }
            return sb.toString()
        }
    }
}
