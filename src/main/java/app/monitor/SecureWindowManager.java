/*
 * Ensures that activities which MpConfig marks as protected have a secure window, and reports
 * which of three states it found. If the window already has FLAG_SECURE, that is reported.
 * Otherwise a protected activity gets the flag set and reported as added, and any other activity
 * is reported as unprotected. Exceptions are caught and logged under a debug tag.
 */
package app.monitor;

import android.app.Activity;
import android.util.Log;
import android.view.WindowManager;

import app.protect.MpConfig;
import kotlin.ExceptionsKt;
import kotlin.jvm.internal.Intrinsics;
import threat.events.SecurityEvent.ActivityEvent.ActivityWithScreenProtection;
import threat.events.SecurityEvent.ActivityEvent.ActivityWithScreenProtectionAddedByMp;
import threat.events.SecurityEvent.ActivityEvent.ActivityWithoutScreenProtection;
import threat.events.SecurityReport;

public final class SecureWindowManager {
   public static final SecureWindowManager instance = new SecureWindowManager();

   private SecureWindowManager() {
   }

   public static final void applySecureFlag(Activity activity, MpConfig mpConfig) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      Intrinsics.checkNotNullParameter(mpConfig, "mpConfig");

      try {
         // Evaluated first, so an exception from isProtected skips every report.
         boolean isProtected = mpConfig.isProtected(activity);
         // An existing flag is reported even when the config does not protect the activity. This
         // code never clears the flag.
         if((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0) {
            SecurityReport.report(ActivityWithScreenProtection.INSTANCE, activity);
         } else if(isProtected) {
            // Using the flag as its own mask changes only that bit.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            SecurityReport.report(ActivityWithScreenProtectionAddedByMp.INSTANCE, activity);
         } else {
            SecurityReport.report(ActivityWithoutScreenProtection.INSTANCE, activity);
         }
      } catch (Exception e) {
         String message = e.getMessage();
         if(message == null) {
            // Falls back to the stack trace text so the log line still has content when the
            // message is null.
            message = ExceptionsKt.stackTraceToString(e);
         }

         Log.d("MP_ANDROID", message);
      }

   }
}
