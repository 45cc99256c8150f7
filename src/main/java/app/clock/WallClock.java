/*
 * Gives milliseconds since the epoch from the system wall clock, which can jump.
 */
package app.clock;

public class WallClock implements Clock {
   public long now() {
      return System.currentTimeMillis();
   }
}
