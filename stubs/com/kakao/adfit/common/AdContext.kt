// Stand-in for Kakao AdFit's ad context (the SDK is not served): the ad's one-time impression and
// click events.
package com.kakao.adfit.common

import android.content.Context

class AdContext(val context: Context, val ad: Any) {
    private val impression = AdEvent()
    private val click = AdEvent()

    fun impressionEvent(): AdEvent = impression

    fun clickEvent(): AdEvent = click

    /** An event that happens at most once per ad. */
    class AdEvent {
        private var triggered = false

        fun isTriggered() = triggered

        fun trigger() {
            triggered = true
        }
    }
}
