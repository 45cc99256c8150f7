/*
 * When the VIEW_NAME_TRACKING config is enabled, reports a ViewPresented event whose single
 * detail, view_name, is the activity's binary class name, such as a.b.Outer$Inner. A missing
 * config or an error is logged and nothing is reported.
 */
package app.monitor;

import android.app.Activity;
import android.util.Log;

import java.util.Collections;
import java.util.Map;

import app.protect.MpConfig;
import threat.events.SecurityEvent.ViewPresented;
import threat.events.SecurityReport;

public abstract class ViewNameTracker {
   public static void trackView(Activity activity, MpConfig mpConfig) {
      try {
         if(mpConfig.getConfigs().get(MpConfig.VIEW_NAME_TRACKING).isEnabled()) {
            Map<String, String> details = Collections.singletonMap("view_name", activity.getClass().getName());
            SecurityReport.report(new ViewPresented(details), activity);
         }
      } catch (Exception e) {
         Log.d("MP_ANDROID", e.getMessage());
      }

   }
}
