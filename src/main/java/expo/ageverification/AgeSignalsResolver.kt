/*
 * Resolves the held promise with the value AgeRangeConverter builds from the age-signals result
 * and the caller's deviceAgeVersion.
 */
package expo.ageverification

import com.google.android.play.agesignals.AgeSignalsResult
import expo.modules.kotlin.Promise

class AgeSignalsResolver(private val promise: Promise, private val deviceAgeVersion: Int) : (AgeSignalsResult) -> Unit {
  override fun invoke(ageSignals: AgeSignalsResult) {
    promise.resolve(AgeRangeConverter.toAgeRangeResult(ageSignals, deviceAgeVersion)
    )
  }
}
