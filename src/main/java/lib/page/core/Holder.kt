package lib.page.core

/**
 * Holds one value that is set after the holder is handed on (ServiceNotification's built
 * notification, SlideStateListener's lottie composition); null until then.
 */
class Holder<T> {
    var value: T? = null
}
