// Stand-in for the ExelBid mediation types (the SDK is not served): the networks of an order, the
// order itself (taken entry by entry) and its listener.
package com.onnuridmc.exelbid.lib.ads.mediation

import java.util.LinkedList

enum class MediationType { EXELBID, ADFIT, DT }

class MediationOrderResult(entries: List<Pair<MediationType, String?>>) {
    private val queue = LinkedList(entries)

    /** The entries not taken yet. */
    val size get() = queue.size

    /** The next network and its unit id, or null when the order is used up. */
    fun poll(): Pair<MediationType, String?>? = queue.poll()
}
