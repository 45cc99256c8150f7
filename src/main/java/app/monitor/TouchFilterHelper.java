/*
 * Turns on filtering of touches on obscured windows for activities whose tapjacking config is
 * enabled, and reports the outcome. The config entry's enabled state can be overridden by its
 * exception list, which matches canonical class names. A root view that already filters obscured
 * touches is reported as protected. Otherwise filtering is switched on and reported as added, or
 * the activity is reported as unprotected.
 */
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
   public static void applyTouchFilter(Activity activity, MpConfig mpConfig) {
      try {
         // A missing config entry gives null. The call on the next line then throws, the catch
         // logs it, and nothing is reported.
         IndividualConfig config = mpConfig.getConfigs().get(MpConfig.TAPJACKING_PROTECTION);
         boolean shouldFilter = config.isEnabled();
         // Matching uses the canonical name, for example a.b.Outer.Inner for a nested class rather
         // than a.b.Outer$Inner.
         if(config.getExceptionList().contains(activity.getClass().getCanonicalName())) {
            shouldFilter = false;
         }

         // A root view that already filters obscured touches is only reported.
         if(activity.getWindow().getDecorView().getRootView().getFilterTouchesWhenObscured()) {
            SecurityReport.report(ActivityWithTapjackingProtection.INSTANCE, activity);
         } else if(shouldFilter) {
            activity.getWindow().getDecorView().getRootView().setFilterTouchesWhenObscured(true);
            SecurityReport.report(ActivityWithTapjackingProtectionAddedByMp.INSTANCE, activity);
         } else {
            SecurityReport.report(ActivityWithoutTapjackingProtection.INSTANCE, activity);
         }
      } catch (Exception e) {
         Log.d("MP_ANDROID", e.getMessage());
      }

   }
}
