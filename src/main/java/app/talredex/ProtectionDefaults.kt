/*
 * Holds the no-op reporter default and the mutex that serialises reactor reports.
 */
package app.talredex

import kotlinx.coroutines.sync.Mutex

object ProtectionDefaults {
    val defaultReporter: suspend (String) -> Unit = { }
    val mutex = Mutex()
}
