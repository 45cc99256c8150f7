/*
 * Holds the process-wide map from weakly referenced activities to their screen recording
 * callbacks, and installs the lifecycle callbacks that fill and empty it. install checks both
 * arguments and registers one Callbacks carrying the given config on the application. The
 * LinkedHashMap keeps entries in insertion order.
 */
package app.monitor;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import app.protect.MpConfig;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityMonitor {
   public static final ActivityMonitor instance = new ActivityMonitor();
   // Screen recording callbacks of started activities, keyed by a weak reference to the activity
   private static final Map<WeakReference<Activity>, Consumer<Integer>> registry = new LinkedHashMap<>();

   private ActivityMonitor() {
   }

   public static final Map<WeakReference<Activity>, Consumer<Integer>> getRegistry() {
      return registry;
   }

   private final void registerCallbacks(Application hostApplication, MpConfig mpConfig) {
      hostApplication.registerActivityLifecycleCallbacks(new Callbacks(mpConfig));
   }

   /**
    * Each call registers another Callbacks, so calling it twice makes every lifecycle event get
    * handled twice.
    */
   public final void install(Application hostApplication, MpConfig mpConfig) {
      Intrinsics.checkNotNullParameter(hostApplication, "hostApplication");
      Intrinsics.checkNotNullParameter(mpConfig, "mpConfig");
      this.registerCallbacks(hostApplication, mpConfig);
   }
}
