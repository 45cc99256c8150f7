/*
 * Load lifecycle states; only Error carries data, a cause that may be null.
 */
package app.analytics

sealed class LoadState {

    object Idle : LoadState()

    object Cancelled : LoadState()

    object Loading : LoadState()

    object Ready : LoadState()

    data class Error(val error: Throwable?) : LoadState()
}
