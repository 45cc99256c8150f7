/*
 * Adapts a Kotlin function to the Play services task success callback, passing each result to it
 * unchanged.
 */
package expo.ageverification

import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.play.agesignals.AgeSignalsResult

/**
 * Hands a successful age signals check to the resolver.
 */
class AgeSignalsSuccessListener(private val resolver: (AgeSignalsResult) -> Unit) : OnSuccessListener<AgeSignalsResult> {
  override fun onSuccess(result: AgeSignalsResult) {
    resolver(result)
  }
}
