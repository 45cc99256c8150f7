/*
 * Drives the host app's protection features from activity lifecycle events, using the given
 * MpConfig. On creation it schedules, for one second later, the tapjacking filter, the
 * secure-window flag and view-name tracking. On resume it passes the activity to
 * ProtectionReactor. From SDK level 35 on, start registers a screen recording callback and stores
 * it in ActivityMonitor's registry, and stop finds it, unregisters it and removes it. While
 * recording is visible, the callback reports whether the activity's content was shielded and by
 * whom.
 */
package app.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.function.Consumer;

import app.talredex.ProtectionReactor;
import app.protect.MpConfig;
import kotlin.jvm.internal.Intrinsics;
import threat.events.SecurityEvent.AppScreenRecordingEvent;
import threat.events.SecurityEvent.AppScreenRecordingEvent.AppScreenRecordingBlockedByMp;
import threat.events.SecurityEvent.AppScreenRecordingEvent.AppScreenRecordingBlockedByOs;
import threat.events.SecurityReport;

public final class Callbacks implements Application.ActivityLifecycleCallbacks {
   final MpConfig mpConfig;

   Callbacks(MpConfig mpConfig) {
      this.mpConfig = mpConfig;
   }

   /**
    * Runs the three helpers in a fixed order. Each helper catches its own exceptions, so one that
    * fails does not stop the others.
    */
   private static final void applyConfig(Activity activity, MpConfig mpConfig) {
      Intrinsics.checkNotNullParameter(activity, "$activity");
      Intrinsics.checkNotNullParameter(mpConfig, "$mpConfig");
      TouchFilterHelper.applyTouchFilter(activity, mpConfig);
      SecureWindowManager.applySecureFlag(activity, mpConfig);
      ViewNameTracker.trackView(activity, mpConfig);
   }

   /**
    * Reports only while the activity still exists and the state is visible; null or not-visible
    * states are ignored. With FLAG_SECURE set and the activity protected by config, the event is
    * BlockedByMp. With the flag set but not protected by config, it is BlockedByOs. Without the
    * flag, it is AppScreenRecorded.
    */
   private static final void onScreenRecordingChanged(WeakReference<Activity> weakActivity, MpConfig mpConfig, Integer state) {
      Intrinsics.checkNotNullParameter(weakActivity, "$weakActivity");
      Intrinsics.checkNotNullParameter(mpConfig, "$mpConfig");
      Activity activity = weakActivity.get();
      // The null check must come before the comparison, which unboxes the Integer.
      if(activity != null && state != null && state == WindowManager.SCREEN_RECORDING_STATE_VISIBLE) {
         AppScreenRecordingEvent event;
         // FLAG_SECURE is a single positive bit, so a nonzero mask result is greater than zero.
         if((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) > 0) {
            if(mpConfig.isProtected(activity)) {
               event = AppScreenRecordingBlockedByMp.INSTANCE;
            } else {
               event = AppScreenRecordingBlockedByOs.INSTANCE;
            }
         } else {
            event = AppScreenRecordingEvent.AppScreenRecorded.INSTANCE;
         }

         SecurityReport.report(event, activity);
      }
   }

   /**
    * The Handler is bound to the calling thread's looper. The lambda runs 1000 ms later, even if
    * the activity has since been stopped or destroyed.
    */
   public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      (new Handler()).postDelayed(() -> applyConfig(activity, this.mpConfig), 1000L);
   }

   public void onActivityDestroyed(Activity activity) {
      Intrinsics.checkNotNullParameter(activity, "activity");
   }

   public void onActivityPaused(Activity activity) {
      Intrinsics.checkNotNullParameter(activity, "activity");
   }

   /**
    * Every resume hands a new weak reference to the reactor; only the first one is kept.
    */
   public void onActivityResumed(Activity activity) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      ProtectionReactor.INSTANCE.getResumedActivity().complete(new WeakReference<>(activity));
   }

   public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      Intrinsics.checkNotNullParameter(outState, "outState");
   }

   /**
    * Any Throwable is swallowed. If registration fails, no registry entry is made, and the later
    * stop finds nothing to remove.
    */
   public void onActivityStarted(Activity activity) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      if(Build.VERSION.SDK_INT >= 35) {
         try {
            // The same weak reference is captured by the callback and used as the registry key, so
            // stop can match the entry by its referent.
            WeakReference<Activity> weakActivity = new WeakReference<>(activity);
            Consumer<Integer> callback = state -> onScreenRecordingChanged(weakActivity, this.mpConfig, state);
            // The initial recording state is handled right away
            callback.accept(activity.getWindowManager().addScreenRecordingCallback(activity.getMainExecutor(), callback));
            // WeakReference does not override equals, so each start adds a separate key, even for
            // the same activity.
            ActivityMonitor.getRegistry().put(weakActivity, callback);
         } catch (Throwable ignored) {
         }
      }

   }

   /**
    * Scans the keys for the first one whose referent equals this activity. Keys whose referent has
    * been cleared never match.
    */
   public void onActivityStopped(Activity activity) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      if(Build.VERSION.SDK_INT >= 35) {
         Iterator<WeakReference<Activity>> keys = ActivityMonitor.getRegistry().keySet().iterator();

         WeakReference<Activity> key;
         while(true) {
            if(keys.hasNext()) {
               key = keys.next();
               if(!Intrinsics.areEqual(key.get(), activity)) {
                  continue;
               }
               break;
            }

            // No match leaves the registry untouched.
            key = null;
            break;
         }

         if(key != null) {
            Consumer<Integer> callback = ActivityMonitor.getRegistry().get(key);
            if(callback != null) {
               // The exact consumer instance that was added must be passed for the window manager
               // to remove it.
               activity.getWindowManager().removeScreenRecordingCallback(callback);
            }

            ActivityMonitor.getRegistry().remove(key);
         }
      }

   }
}
