package lib.page.core

/** Logger of parsing errors. */
fun interface oi3 {
    fun a(e: Exception)
}
