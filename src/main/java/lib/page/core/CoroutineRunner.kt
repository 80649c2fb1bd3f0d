package lib.page.core

import kotlinx.coroutines.launch

/**
 * Starts intents in their host's scope; each starts when the scope's dispatcher next runs, not
 * inline in the caller.
 */
object CoroutineRunner {
    fun execute(runner: IntentRunnerBlock) {
        runner.block.host.intentScope.launch { runner() }
    }
}
