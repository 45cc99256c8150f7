/*
 * Result of an action: success with a URL and payload, an error with a message and code, or no
 * action.
 */
package app.outcome

sealed class Outcome {

    data class Success(val url: String, val payload: Any) : Outcome()
    data class Error(val message: String, val code: Int) : Outcome()
    data object NoAction : Outcome()

}
