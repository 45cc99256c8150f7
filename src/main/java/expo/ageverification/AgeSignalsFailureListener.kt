/*
 * Rejects the held promise with AGE_SIGNALS_ERROR when the age-signals task fails, keeping the
 * exception and its message.
 */
package expo.ageverification

import com.google.android.gms.tasks.OnFailureListener
import expo.modules.kotlin.Promise

class AgeSignalsFailureListener(private val promise: Promise): OnFailureListener {
  override fun onFailure(exception: Exception) {
    promise.reject("AGE_SIGNALS_ERROR", "Failed to check age signals: ${exception.localizedMessage}", exception)
  }
}
