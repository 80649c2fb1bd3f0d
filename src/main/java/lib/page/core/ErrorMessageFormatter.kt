/*
 * Formats a throwable as a " - " line holding its summary, prefixed by the reason for a
 * `ReasonedException`.
 */
package lib.page.core

internal val ERROR_MESSAGES_FORMATTER: (Throwable) -> String = {
    if (it is ReasonedException) {
        " - ${it.reason}: ${MathUtils.summary(it)}"
    } else {
        " - " + MathUtils.summary(it)
    }
}
