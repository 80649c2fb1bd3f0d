package lib.page.core

/** The slider's unlock word key ("happy", "unlock", "edit") or the user's own word. */
object UnlockWord {
    @JvmStatic
    fun getCurrent(): String = LockScreenPrefs.load()
}
