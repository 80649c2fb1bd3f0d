package lib.page.core

/** Mutable boxes that a handler shares with the code that created it (ThemeSelectionHandler, ThemeOpenHandler). */
typealias IntRef = kotlin.jvm.internal.Ref.IntRef
typealias ValueRef = kotlin.jvm.internal.Ref.FloatRef

/** A flag set by one callback and read by another (SlideStateListener, GptWorker); [earned] is the same flag. */
class RewardEarnedHolder {
    var value = false
    var earned by ::value
}
