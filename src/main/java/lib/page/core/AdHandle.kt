/*
 * Declares an ad handle that exposes an integer status and a dispose call.
 */
package lib.page.core

interface AdHandle {
    val status: Int
    fun dispose()
}
