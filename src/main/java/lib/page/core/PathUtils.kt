package lib.page.core

object PathUtils {
    @JvmStatic
    fun concat(first: String, second: String): String = first + second
}
