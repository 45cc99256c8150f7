package app.talredex

import kotlinx.coroutines.sync.Mutex

object ProtectionDefaults {
    /**
     * The reactor compares against this instance to tell that no reporter was set.
     */
    private val DEFAULT_REPORTER: suspend (String) -> Unit = { }
    val defaultReporter get() = DEFAULT_REPORTER
    private val MUTEX = Mutex()
    val mutex get() = MUTEX
}
