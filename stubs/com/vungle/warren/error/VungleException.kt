// Stand-in for the Vungle SDK's error (not served): a code and its message.
package com.vungle.warren.error

class VungleException(val exceptionCode: Int) : Exception("Vungle error $exceptionCode") {
    companion object {
        const val NO_SERVE = 1
    }
}
