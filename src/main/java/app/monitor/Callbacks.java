package app.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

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

/**
 * Applies the configured protections to each activity and reports its screen recording state.
 */
public final class Callbacks implements Application.ActivityLifecycleCallbacks {
   final MpConfig mpConfig;

   Callbacks(MpConfig var1) {
      this.mpConfig = var1;
   }

   /**
    * Each helper catches its own exceptions, so a failure in one step does not stop the steps
    * after it.
    */
   private static final void applyConfig(Activity var0, MpConfig var1) {
      Intrinsics.checkNotNullParameter(var0, "$activity");
      Intrinsics.checkNotNullParameter(var1, "$mpConfig");
      TouchFilterHelper.applyTouchFilter(var0, var1);
      SecureWindowManager.applySecureFlag(var0, var1);
      ViewNameTracker.trackView(var0, var1);
   }

   /**
    * Takes a weak reference so the registered consumer does not keep the activity alive. Events
    * that arrive after the activity is collected are dropped.
    */
   private static final void onScreenRecordingChanged(WeakReference var0, MpConfig var1, Integer var2) {
      Intrinsics.checkNotNullParameter(var0, "$weakActivity");
      Intrinsics.checkNotNullParameter(var1, "$mpConfig");
      Activity var5 = (Activity)var0.get();
      // 1: the activity is visible in a screen recording
      if(var5 != null && var2 != null && var2 == 1) {
         AppScreenRecordingEvent var3;
         // 0x2000 is FLAG_SECURE
         if((var5.getWindow().getAttributes().flags & '\u2000') > 0) {
            // When the secure flag is set, an activity that matches the config counts as blocked
            // by Mp. Any other secure activity counts as blocked by the OS.
            if(var1.isProtected(var5)) {
               var3 = AppScreenRecordingBlockedByMp.INSTANCE;
            } else {
               var3 = AppScreenRecordingBlockedByOs.INSTANCE;
            }
         } else {
            var3 = AppScreenRecordingEvent.AppScreenRecorded.INSTANCE;
         }

         SecurityReport.report(var3, var5);
      }
   }

   /**
    * Protections are applied 1000 ms after creation. Until then the posted task holds a strong
    * reference to the activity.
    */
   public void onActivityCreated(Activity var1, Bundle var2) {
      Intrinsics.checkNotNullParameter(var1, "activity");
      (new Handler()).postDelayed(() -> applyConfig(var1, this.mpConfig), 1000L);
   }

   public void onActivityDestroyed(Activity var1) {
      Intrinsics.checkNotNullParameter(var1, "activity");
   }

   public void onActivityPaused(Activity var1) {
      Intrinsics.checkNotNullParameter(var1, "activity");
   }

   /**
    * Every resume hands a new weak reference to the reactor scope.
    */
   public void onActivityResumed(Activity var1) {
      Intrinsics.checkNotNullParameter(var1, "activity");
      ProtectionReactor var2 = ProtectionReactor.INSTANCE;
      var2.getScope().complete(new WeakReference(var1));
   }

   public void onActivitySaveInstanceState(Activity var1, Bundle var2) {
      Intrinsics.checkNotNullParameter(var1, "activity");
      Intrinsics.checkNotNullParameter(var2, "outState");
   }

   public void onActivityStarted(Activity var1) {
      Intrinsics.checkNotNullParameter(var1, "activity");
      // Screen recording callbacks exist only from API 35.
      if(Build.VERSION.SDK_INT >= 35) {
         // Any failure leaves the activity unregistered, and the failure is discarded.
         try {
            WeakReference var2 = new WeakReference(var1);
            Consumer<Integer> var3 = integer -> onScreenRecordingChanged(var2, this.mpConfig, integer);
            // The initial recording state is handled right away
            var3.accept(var1.getWindowManager().addScreenRecordingCallback(var1.getMainExecutor(), var3));
            // The key is this exact WeakReference instance. WeakReference does not override
            // equals, so a fresh reference to the same activity would not find it.
            ActivityMonitor.getRegistry().put(var2, var3);
         } catch (Throwable var4) {
         }
      }

   }

   public void onActivityStopped(Activity var1) {
      Intrinsics.checkNotNullParameter(var1, "activity");
      if(Build.VERSION.SDK_INT >= 35) {
         // Linear search for the first key whose referent is this activity. Keys whose referent
         // has been cleared never match and remain in the map.
         Iterator var2 = ActivityMonitor.getRegistry().keySet().iterator();

         Object var3;
         while(true) {
            if(var2.hasNext()) {
               var3 = var2.next();
               if(!Intrinsics.areEqual(((WeakReference)var3).get(), var1)) {
                  continue;
               }
               break;
            }

            var3 = null;
            break;
         }

         WeakReference var6 = (WeakReference)var3;
         if(var6 != null) {
            Consumer var4 = (Consumer)ActivityMonitor.getRegistry().get(var6);
            if(var4 != null) {
               // The callback is unregistered from the window manager before its map entry is
               // removed.
               var1.getWindowManager().removeScreenRecordingCallback(var4);
            }

            ActivityMonitor.getRegistry().remove(var6);
         }
      }

   }
}
