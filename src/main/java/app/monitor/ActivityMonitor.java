package app.monitor;

import android.app.Application;

import java.util.LinkedHashMap;
import java.util.Map;

import app.protect.MpConfig;
import kotlin.jvm.internal.Intrinsics;

/**
 * Singleton that attaches Callbacks to every activity lifecycle of the host application.
 */
public final class ActivityMonitor {
   public static final ActivityMonitor instance = new ActivityMonitor();
   // Screen recording callbacks of started activities, keyed by a weak reference to the activity
   private static final Map registry = (Map)(new LinkedHashMap());

   private ActivityMonitor() {
   }

   /**
    * The registry is a plain LinkedHashMap with no locking. Its only writers are the lifecycle
    * callbacks.
    */
   public static final Map getRegistry() {
      return registry;
   }

   private final void registerCallbacks(Application var1, MpConfig var2) {
      var1.registerActivityLifecycleCallbacks(new Callbacks(var2));
   }

   /**
    * Each call registers a new Callbacks, so installing twice runs every hook twice.
    */
   public final void install(Application var1, MpConfig var2) {
      Intrinsics.checkNotNullParameter(var1, "hostApplication");
      Intrinsics.checkNotNullParameter(var2, "mpConfig");
      this.registerCallbacks(var1, var2);
   }
}
