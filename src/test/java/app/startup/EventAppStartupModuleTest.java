/*
 * A React host is started with an Expo modules package that lists only EventAppStartupModule. The
 * test then looks the module up by the name JavaScript uses, which shows that the module is
 * registered as EventAppStartup and holds an instance of that class.
 */
package app.startup;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.runtime.ReactHostImpl;

import expo.modules.ExpoModulesPackage;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventAppStartupModuleTest {
  @Test
  public void javaScriptReachesTheModuleAsEventAppStartup() {
    ReactHostImpl host = new ReactHostImpl(RuntimeEnvironment.getApplication(),
        Collections.singletonList(new ExpoModulesPackage(
            () -> Collections.singletonList(EventAppStartupModule.class))));
    host.start();
    ReactContext context = host.getCurrentReactContext();
    // The lookup returns a ModuleHolder, and getModule gives the instance inside it. Under any
    // other name the lookup would come back null, and the test would fail on the getModule call.
    assertEquals(EventAppStartupModule.class,
        ((expo.modules.kotlin.ModuleHolder) context.getNativeModule("EventAppStartup")).getModule().getClass());
  }
}
