/*
 * Checks getAgeRange of the MobileAgeVerification Expo module through the bridge, and the success
 * path of its listener directly. setUp registers only MobileAgeVerificationModule through
 * ExpoModulesPackage and keeps the React context so a test can attach an activity. With no resumed
 * activity the call rejects with NO_ACTIVITY; with one, the asynchronous check ends in
 * AGE_SIGNALS_ERROR. The last test feeds a built AgeSignalsResult to AgeSignalsSuccessListener and
 * compares the map it resolves.
 */
package expo.ageverification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.react.bridge.JavaScriptSide;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.runtime.ReactHostImpl;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.model.AgeSignalsVerificationStatus;

import expo.modules.ExpoModulesPackage;
import expo.modules.kotlin.Promise;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MobileAgeVerificationModuleTest {
  private ReactContext reactContext;
  private JavaScriptSide js;

  @Before
  public void setUp() {
    ReactHostImpl host = new ReactHostImpl(RuntimeEnvironment.getApplication(),
        Collections.singletonList(new ExpoModulesPackage(
            () -> Collections.singletonList(MobileAgeVerificationModule.class))));
    host.start();
    reactContext = host.getCurrentReactContext();
    js = reactContext.getJavaScriptSide();
  }

  @Test
  public void withoutCurrentActivityRejectsNoActivity() {
    PromiseImpl promise = js.callNativeModule("MobileAgeVerification", "getAgeRange", 1);
    assertTrue(promise.isRejected());
    assertEquals("NO_ACTIVITY", promise.getCode());
  }

  @Test
  public void failedCheckRejectsAgeSignalsError() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // onHostResume makes this the current activity, which getAgeRange needs to proceed.
    reactContext.onHostResume(activity);
    PromiseImpl promise = js.callNativeModule("MobileAgeVerification", "getAgeRange", 1);
    // Runs the queued main-looper tasks so the outcome is delivered before the promise is
    // inspected.
    ShadowLooper.idleMainLooper();
    assertTrue(promise.isRejected());
    assertEquals("AGE_SIGNALS_ERROR", promise.getCode());
  }

  @Test
  public void successfulCheckResolvesTheConvertedResult() {
    Object[] resolved = new Object[1];
    // A hand-made Promise stores what is resolved, or a rejection's code, in an array slot, since
    // the anonymous class cannot assign a local variable.
    Promise promise = new Promise() {
      @Override public void resolve(Object value) { resolved[0] = value; }
      @Override public void reject(String code, String message, Throwable cause) { resolved[0] = code; }
    };
    AgeSignalsResult result = AgeSignalsResult.builder()
        .setAgeLower(13).setAgeUpper(15)
        .setUserStatus(AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_PENDING)
        .setInstallId("install-7").setMostRecentApprovalDate(new Date(1700000000000L))
        .build();

    // The second argument to AgeSignalsResolver comes back as deviceAgeVersion in the resolved
    // map.
    new AgeSignalsSuccessListener(new AgeSignalsResolver(promise, 2)).onSuccess(result);

    Map<String, Object> expected = new HashMap<>();
    expected.put("ageLower", 13);
    expected.put("ageUpper", 15);
    expected.put("userStatus", "SUPERVISED_APPROVAL_PENDING");
    expected.put("installId", "install-7");
    // The approval Date is expected as its epoch milliseconds and the status enum as its name.
    expected.put("mostRecentApprovalDate", 1700000000000L);
    expected.put("deviceAgeVersion", 2);
    assertEquals(expected, resolved[0]);
  }
}
