package app.monitor;

import android.app.Activity;
import android.util.Log;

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

   /**
    * An existing secure flag is only reported. The flag is added only for activities the config
    * protects, and it is never cleared.
    */
   public static final void applySecureFlag(Activity var0, MpConfig var1) {
      Intrinsics.checkNotNullParameter(var0, "activity");
      Intrinsics.checkNotNullParameter(var1, "mpConfig");

      try {
         boolean var2 = var1.isProtected(var0);
         // 0x2000 is FLAG_SECURE
         if((var0.getWindow().getAttributes().flags & '\u2000') != 0) {
            SecurityReport.report(ActivityWithScreenProtection.INSTANCE, var0);
         } else if(var2) {
            // 8192 is 0x2000, FLAG_SECURE. Using the same value as the mask changes only that bit.
            var0.getWindow().setFlags(8192, 8192);
            SecurityReport.report(ActivityWithScreenProtectionAddedByMp.INSTANCE, var0);
         } else {
            SecurityReport.report(ActivityWithoutScreenProtection.INSTANCE, var0);
         }
      } catch (Exception var3) {
         // getMessage() can be null, so the stack trace is logged instead and the log line is
         // never empty.
         String var4 = var3.getMessage();
         String var5 = var4;
         if(var4 == null) {
            var5 = ExceptionsKt.stackTraceToString(var3);
         }

         Log.d("MP_ANDROID", var5);
      }

   }
}
