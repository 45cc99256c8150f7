/*
 * Gives milliseconds since boot, counting deep sleep, unaffected by wall clock changes.
 */
package app.clock;

import android.os.SystemClock;

public class ElapsedRealtimeClock implements Clock {
   public long now() {
      return SystemClock.elapsedRealtime();
   }
}
