/*
 * Acts as a suspending watchdog. It polls every 500 ms until 2000 ms have passed since
 * `startTime`. Then, on the main dispatcher, it reports a fixed initialization-timeout error to
 * the target.
 */
package lib.page.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import lib.page.core.util.CLog

suspend fun CoroutineScope.attachCancelJob(startTime: Long, target: AdHost) {
    val timeout = 2000 // 타임아웃

    // Example: if `startTime` was 1800 ms ago, one 500 ms delay runs, elapsed becomes 2300 ms and
    // the loop ends.
    while (System.currentTimeMillis() - startTime < timeout) {
        delay(500)
        CLog.w("DEVLOG_AD : delay loop")
    }

    // `isActive` is checked here so a cancelled scope does not report a timeout.
    if (isActive && System.currentTimeMillis() - startTime >= timeout) {
        CLog.w("DEVLOG_AD : fail init")
        withContext(Dispatchers.Main) {

            var message = "BannerPubMatic_N initialize Timeout"

            target.reportError(message)
        }
    }
}
