package lib.page.core

/** An action kept to run later; CallbackInvoker runs it on each call. */
fun interface PendingAction {
    fun execute()
}
