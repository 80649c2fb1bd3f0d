/*
 * Wraps a waiter and prints as WaiterEB followed by the waiter in parentheses.
 */
package lib.page.core

class WaiterEventWrapper(val waiter: Waiter) {

    override fun toString(): String = "WaiterEB($waiter)"

}
