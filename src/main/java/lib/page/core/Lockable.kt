/*
 * Contract for objects that callers can lock and later unlock.
 */
package lib.page.core

interface Lockable {
    fun lock()
    fun unlock()
}
