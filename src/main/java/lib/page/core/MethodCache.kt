/*
 * Process-wide slot for one reflected getter and setter pair, null until assigned.
 */
package lib.page.core

import java.lang.reflect.Method

object MethodCache {
    @JvmField
    var pair: MethodPair? = null

    class MethodPair(val getter: Method, val setter: Method)
}
