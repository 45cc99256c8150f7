package app.monitor;

import android.app.Activity;
import android.util.Log;

import app.protect.IndividualConfig;
import app.protect.MpConfig;
import threat.events.SecurityEvent.ActivityEvent.ActivityWithTapjackingProtection;
import threat.events.SecurityEvent.ActivityEvent.ActivityWithTapjackingProtectionAddedByMp;
import threat.events.SecurityEvent.ActivityEvent.ActivityWithoutTapjackingProtection;
import threat.events.SecurityReport;

public abstract class TouchFilterHelper {
   public static void applyTouchFilter(Activity var0, MpConfig var1) {
      try {
         // If the config has no entry for this key, the resulting exception is caught below and
         // nothing is applied or reported.
         IndividualConfig var2 = (IndividualConfig)var1.getConfigs().get(MpConfig.TAPJACKING_PROTECTION);
         boolean var3 = var2.isEnabled();
         // Matching uses the canonical name. Anonymous and local classes have no canonical name
         // and never match. Nested classes use dots here, while ViewNameTracker uses getName().
         if(var2.getExceptionList().contains(var0.getClass().getCanonicalName())) {
            var3 = false;
         }

         // A root view that already filters obscured touches is only reported.
         if(var0.getWindow().getDecorView().getRootView().getFilterTouchesWhenObscured()) {
            SecurityReport.report(ActivityWithTapjackingProtection.INSTANCE, var0);
         } else if(var3) {
            var0.getWindow().getDecorView().getRootView().setFilterTouchesWhenObscured(true);
            SecurityReport.report(ActivityWithTapjackingProtectionAddedByMp.INSTANCE, var0);
         } else {
            SecurityReport.report(ActivityWithoutTapjackingProtection.INSTANCE, var0);
         }
      } catch (Exception var4) {
         Log.d("MP_ANDROID", var4.getMessage());
      }

   }
}
