/*
 * Works in two steps: each result getter fills one fixed key of the map, and userStatusName turns
 * the integer status into the name of its AgeSignalsVerificationStatus constant.
 */
package expo.ageverification

import com.google.android.play.agesignals.AgeSignalsResult
import com.google.android.play.agesignals.model.AgeSignalsVerificationStatus

/**
 * Turns an age signals result into the map that JS receives: the age range bounds, the user's
 * verification status by name, the install id, the most recent approval date in epoch
 * milliseconds, and the device age version that JS asked with. Missing values stay null.
 */
object AgeRangeConverter {
  /**
   * The map always has all six keys. Date.time gives epoch milliseconds, and a null date leaves
   * its key with a null value.
   */
  fun toAgeRangeResult(result: AgeSignalsResult, deviceAgeVersion: Int): Map<String, Any?> = mapOf(
    "ageLower" to result.ageLower(),
    "ageUpper" to result.ageUpper(),
    "userStatus" to userStatusName(result.userStatus()),
    "installId" to result.installId(),
    "mostRecentApprovalDate" to result.mostRecentApprovalDate()?.time,
    "deviceAgeVersion" to deviceAgeVersion
  )

  /**
   * A null status, or any value other than these six constants, gives null, so JS never sees a
   * bare status number.
   */
  private fun userStatusName(status: Int?): String? = when (status) {
    AgeSignalsVerificationStatus.VERIFIED -> "VERIFIED"
    AgeSignalsVerificationStatus.SUPERVISED -> "SUPERVISED"
    AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_PENDING -> "SUPERVISED_APPROVAL_PENDING"
    AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_DENIED -> "SUPERVISED_APPROVAL_DENIED"
    AgeSignalsVerificationStatus.UNKNOWN -> "UNKNOWN"
    AgeSignalsVerificationStatus.DECLARED -> "DECLARED"
    else -> null
  }
}
