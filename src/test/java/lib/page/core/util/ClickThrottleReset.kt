package lib.page.core.util

/** The click throttle keeps a static last-click time while each test's clock starts anew: tests that click clear it afterwards. */
fun resetClickThrottle() {
    ViewExtensions::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
}
