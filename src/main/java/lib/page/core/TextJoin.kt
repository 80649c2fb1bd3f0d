package lib.page.core

/** Joins the parts' string forms, e.g. a message, ", status code: " and a code. */
object TextJoin {
    @JvmStatic
    fun join(vararg parts: Any?): String = parts.joinToString("")
}
