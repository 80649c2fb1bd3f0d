package lib.page.core

/** Ids the app's Google services share; webClientId is the OAuth web client the sign-in asks an id token for. */
object AdLoadTracker {
    /** Placeholder: no OAuth client is registered for this build, so Google Sign-In cannot finish here. */
    const val webClientId = "000000000000-placeholder.apps.googleusercontent.com"
}
