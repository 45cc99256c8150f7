/*
 * Exposes getAgeRange, an async function that requests Play age signals for the current activity
 * and settles the promise from listeners on the returned task. Results pass through
 * AgeSignalsResolver, which converts them using deviceAgeVersion; task failures reach
 * AgeSignalsFailureListener.
 */
package expo.ageverification

import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class MobileAgeVerificationModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("MobileAgeVerification")

    AsyncFunction("getAgeRange") { deviceAgeVersion: Int, promise: Promise ->
      val activity = appContext.currentActivity
      if (activity == null) {
        promise.reject("NO_ACTIVITY", "Unable to find current android activity", null)
        return@AsyncFunction
      }

      // Exceptions thrown while setting up the request reject here; failures of the running task
      // go to the failure listener.
      try {
        val ageSignalsManager = AgeSignalsManagerFactory.create(activity)
        val ageSignalsRequest = AgeSignalsRequest.builder().build()
        ageSignalsManager.checkAgeSignals(ageSignalsRequest)
          .addOnSuccessListener(AgeSignalsSuccessListener(AgeSignalsResolver(promise, deviceAgeVersion)))
          .addOnFailureListener(AgeSignalsFailureListener(promise))
      } catch (e: Exception) {
        promise.reject("AGE_SIGNALS_ERROR", "Failed to initialize age signals: ${e.localizedMessage}", e)
      }
    }
  }
}
