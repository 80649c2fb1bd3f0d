package lib.page.core

import java.util.concurrent.Executor

/** The executor that caches of the div part run their work on. */
fun interface ViewModel2 : Executor
