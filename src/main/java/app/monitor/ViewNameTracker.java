package app.monitor;

import android.app.Activity;
import android.util.Log;

import java.util.Collections;
import java.util.Map;

import app.protect.IndividualConfig;
import app.protect.MpConfig;
import threat.events.SecurityEvent.ViewPresented;
import threat.events.SecurityReport;

public abstract class ViewNameTracker {
   public static void trackView(Activity var0, MpConfig var1) {
      try {
         // If the config has no entry for this key, get() returns null and the resulting exception
         // skips tracking. The fully qualified class name is reported as view_name.
         if(((IndividualConfig)var1.getConfigs().get(MpConfig.VIEW_NAME_TRACKING)).isEnabled()) {
            Map var2 = Collections.singletonMap("view_name", var0.getClass().getName());
            SecurityReport.report(new ViewPresented(var2), var0);
         }
      } catch (Exception var3) {
         Log.d("MP_ANDROID", var3.getMessage());
      }

   }
}
