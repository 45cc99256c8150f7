/*
 * Runs under Robolectric so SystemClock can be moved forward. Advancing it 5 seconds must move
 * ElapsedRealtimeClock.now by 5000, which shows now is in milliseconds, and now must equal
 * SystemClock.elapsedRealtime.
 */
package app.clock;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ElapsedRealtimeClockTest {
    @Test
    public void followsTheDeviceElapsedRealtime() {
        Clock clock = new ElapsedRealtimeClock();
        long before = clock.now();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertEquals(before + 5000, clock.now());
        assertEquals(SystemClock.elapsedRealtime(), clock.now());
    }
}
