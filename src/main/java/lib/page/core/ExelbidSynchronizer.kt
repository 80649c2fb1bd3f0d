package lib.page.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex

/** ExelBid mediation-order requests run one at a time (mutex); their results are handed on in [scope]. */
object ExelbidSynchronizer {
    val mutex = Mutex()
    val scope = CoroutineScope(SupervisorJob())
}
