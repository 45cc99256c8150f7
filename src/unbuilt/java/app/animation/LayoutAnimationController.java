/*
 * Offers a layout animation interface whose methods only log an error-level entry through
 * LegacyUsageLogger, tagged with this class name. None of them animates or keeps any state.
 */
package app.animation;

import android.view.View;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import diagnostics.LegacyUsageLogger;
import diagnostics.LogLevel;
import kotlin.jvm.internal.Intrinsics;

public class LayoutAnimationController {
   public void animateLayout(View var1, int var2, int var3, int var4, int var5) {
      // The null check runs before logging, so a null view throws instead of being logged.
      Intrinsics.checkNotNullParameter(var1, "view");
      LegacyUsageLogger.log("LayoutAnimationController", LogLevel.ERROR);
   }

   public final void configure(ReadableMap var1, Callback var2) {
      LegacyUsageLogger.log("LayoutAnimationController", LogLevel.ERROR);
   }

   /**
    * Always returns false, so callers never see an animation in progress.
    */
   public boolean isAnimating(View var1) {
      LegacyUsageLogger.log("LayoutAnimationController", LogLevel.ERROR);
      return false;
   }

   public void reset() {
      LegacyUsageLogger.log("LayoutAnimationController", LogLevel.ERROR);
   }

   public void setAnimationListener(View var1, AnimationListener var2) {
      // Both arguments are checked before anything is logged.
      Intrinsics.checkNotNullParameter(var1, "view");
      Intrinsics.checkNotNullParameter(var2, "listener");
      LegacyUsageLogger.log("LayoutAnimationController", LogLevel.ERROR);
   }
}
