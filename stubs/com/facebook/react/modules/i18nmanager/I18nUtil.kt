// Stand-in for React Native's I18nUtil: the app's right-to-left settings, kept in shared
// preferences (allowed by default, not forced).
package com.facebook.react.modules.i18nmanager

import android.content.Context

/**
 * One lazily built instance keeps both flags in private shared preferences and writes them with
 * apply().
 */
class I18nUtil private constructor() {
  fun allowRTL(context: Context, allowRTL: Boolean) {
    prefs(context).edit().putBoolean(KEY_ALLOW_RTL, allowRTL).apply()
  }

  fun forceRTL(context: Context, forceRTL: Boolean) {
    prefs(context).edit().putBoolean(KEY_FORCE_RTL, forceRTL).apply()
  }

  fun isRTLAllowed(context: Context): Boolean = prefs(context).getBoolean(KEY_ALLOW_RTL, true)

  fun isRTLForced(context: Context): Boolean = prefs(context).getBoolean(KEY_FORCE_RTL, false)

  private fun prefs(context: Context) =
    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

  companion object {
    const val PREFS_NAME = "I18nUtil"
    const val KEY_ALLOW_RTL = "allowRTL"
    const val KEY_FORCE_RTL = "forceRTL"

    @JvmStatic
    val instance: I18nUtil by lazy { I18nUtil() }
  }
}
