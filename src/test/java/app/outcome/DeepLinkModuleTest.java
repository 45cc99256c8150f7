/*
 * Runs the deep link module inside a bare ReactApplicationContext against a local HTTPS deep link
 * service and records what reaches JS. Each test launches an activity through Robolectric, builds
 * the host with startHost, and waits with awaitEvents for an exact number of onDeepLinkSuccess or
 * onDeepLinkError events. Success bodies are checked for url and data, error bodies for their
 * code: resolveLink's 2003, 2004 and 2005, plus 2002 for missing manifest settings. Later tests
 * check that events are held until an activity and an observer exist, and that the install
 * referrer is used once, only when the launch carries no link.
 */
package app.outcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import com.facebook.react.bridge.JavaScriptSide;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import deeplinkservice.DeepLinkServer;
import expo.modules.ExpoModulesPackage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DeepLinkReactNative as the React host runs it, against the loopback deep link service. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkModuleTest {
    private static final String SPRING = "https://localhost/dl/spring-sale";
    private static final String WELCOME = "https://localhost/dl/welcome";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final List<Map<String, Object>> bodies = new ArrayList<>();
    /**
     * Records each event's name and body at the same index, so events.get(i) and bodies.get(i)
     * always describe the same event.
     */
    private final JavaScriptSide.Listener js = (name, data) -> {
        events.add(name);
        bodies.add(((ReadableMap) data).toHashMap());
    };
    private DeepLinkServer server;
    private ReactApplicationContext host;

    @BeforeClass
    public static void trustTheService() {
        // The service's certificate sits in a PKCS12 key store that the JVM is told to trust for
        // the whole class, so HTTPS calls to localhost succeed.
        File keyStore = DeepLinkServer.Companion.ensureKeyStore(new File(DeepLinkServer.DEFAULT_KEY_STORE));
        System.setProperty("javax.net.ssl.trustStore", keyStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", DeepLinkServer.KEY_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @AfterClass
    public static void trustTheDefaults() {
        // Cleared after the class so later test classes use the default trust store again.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    @Before
    public void startService() {
        // Each test gets a fresh server that reads its links from the stub file and expects the
        // given product key.
        server = new DeepLinkServer(new File("stubs/deeplinkservice/links.json"), "taldavel-local-key");
        server.start(DeepLinkServer.DEFAULT_PORT, new File(DeepLinkServer.DEFAULT_KEY_STORE));
    }

    @After
    public void stop() {
        // The host is destroyed before the server stops, and is skipped when a test never built
        // one.
        if (host != null) host.destroy();
        server.stop();
    }

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    private Activity launch(Intent intent) {
        // setup takes the activity through create, start, resume and visible, so it is already
        // current when the host sees it.
        return Robolectric.buildActivity(Activity.class, intent).setup().get();
    }

    /** The React host: the activity (if any) is resumed, then the Expo package creates the module. */
    private void startHost(Activity activity, boolean observeFirst) {
        // Each call replaces the previous host, so a test can stand for a fresh app start.
        if (host != null) host.destroy();
        host = new ReactApplicationContext(app);
        if (activity != null) host.onHostResume(activity);
        // With observeFirst the JS listeners exist before the module is created, so an event sent
        // at creation is not lost; passing false tests that events wait for an observer.
        if (observeFirst) observe();
        // The Expo package is given only DeepLinkModule, so it is the only module created.
        host.addNativeModules(new ExpoModulesPackage(() -> List.of(DeepLinkModule.class)).createNativeModules(host));
    }

    private void observe() {
        host.getJavaScriptSide().addListener("onDeepLinkSuccess", js);
        host.getJavaScriptSide().addListener("onDeepLinkError", js);
    }

    private void awaitEvents(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // Polls for up to 10 seconds. Each round idles the main looper, because links are resolved
        // off the main thread and their events arrive through it.
        while (events.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The count must match exactly, so an extra event that arrived by then also fails; the
        // event list serves as the failure message.
        assertEquals(events.toString(), count, events.size());
    }

    /** Lets pending main-thread work and requests finish. */
    private void settle() throws InterruptedException {
        // About half a second of idling, used to show that no further event follows.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void assertSuccess(int index, String link, Map<String, String> data) {
        assertEquals("onDeepLinkSuccess", events.get(index));
        // The body must hold exactly url and data, with no other keys.
        assertEquals(Map.of("url", link, "data", data), bodies.get(index));
    }

    private void assertError(int index, double code) {
        assertEquals(bodies.get(index).toString(), "onDeepLinkError", events.get(index));
        // Numbers cross the bridge as doubles, so the code is compared as a double.
        assertEquals(code, bodies.get(index).get("code"));
    }

    @Test
    public void allowedLinksFromTheLaunchAndNewIntentsGiveTheirPayloads() throws Exception {
        // A tapped link on the configured host is handed to the app's activity.
        List<ResolveInfo> handlers = app.getPackageManager()
                .queryIntentActivities(view(SPRING).addCategory(Intent.CATEGORY_BROWSABLE), 0);
        assertEquals(1, handlers.size());
        assertEquals("com.taldavel.MainActivity", handlers.get(0).activityInfo.name);

        Activity activity = launch(view(SPRING));
        startHost(activity, true);
        awaitEvents(1);
        assertSuccess(0, SPRING, Map.of("screen", "offers", "campaign", "spring"));

        // A new intent on the running host is resolved too and gives the second success.
        host.onNewIntent(activity, view(WELCOME));
        awaitEvents(2);
        assertSuccess(1, WELCOME, Map.of("screen", "onboarding", "source", "referral"));
    }

    @Test
    public void badLinksAndAnUnreachableServiceGiveErrorsWithTheirCodes() throws Exception {
        // A launch with no link gives no event, so the first bad link below is event 0.
        Activity activity = launch(new Intent(Intent.ACTION_MAIN));
        startHost(activity, true);
        String[] links = {"https://localhost/dl/unknown-id", "https://elsewhere.example/dl/spring-sale",
                "https://localhost/offers/spring-sale/today"};
        // The service refuses unknown-id (2004); the foreign host and the path outside /dl fail
        // validation (2003).
        double[] codes = {2004, 2003, 2003};
        for (int i = 0; i < links.length; i++) {
            host.onNewIntent(activity, view(links[i]));
            awaitEvents(i + 1);
            assertError(i, codes[i]);
        }

        // With the service down, the request fails on the network and gives 2005.
        server.stop();
        host.onNewIntent(activity, view(WELCOME));
        awaitEvents(4);
        assertError(3, 2005);
    }

    @Test
    public void aManifestWithoutTheMetaDataGives2002() throws Exception {
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // Without the product key and hosts in the manifest meta-data the module is unconfigured,
        // and the test expects it to report 2002.
        metaData.remove("zenlavo_deep_link_product_key");
        metaData.remove("zenlavo_deep_link_hosts");
        startHost(launch(view(SPRING)), true);
        awaitEvents(1);
        assertError(0, 2002);
    }

    @Test
    public void intentsWaitForAnActivityAndAnObserverThenGoOutOnce() throws Exception {
        // No activity and no observer yet. The listener registered with a null name shows whether
        // anything is emitted too early.
        startHost(null, false);
        List<String> seen = new ArrayList<>();
        host.getJavaScriptSide().addListener(null, (name, data) -> seen.add(name));
        // This intent arrives before any activity exists.
        host.onNewIntent(null, view(WELCOME));

        host.onHostResume(launch(view(SPRING)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        settle();
        // Even with an activity resumed, nothing may be emitted while no one observes.
        assertTrue(seen.toString(), seen.isEmpty());

        observe();
        // Observing releases both held links, the early new intent and the launch link, in either
        // order.
        awaitEvents(2);
        settle();
        // Still two after settling, so each held link went out only once.
        assertEquals(2, events.size());
        List<Object> urls = List.of(bodies.get(0).get("url"), bodies.get(1).get("url"));
        assertTrue(urls.toString(), urls.containsAll(List.of(SPRING, WELCOME)));
    }

    @Test
    public void aReferrerLinkIsOpenedOnceWhenTheLaunchIntentHasNone() throws Exception {
        // The referrer comes as a plain URL, as a URL-encoded URL, and as a query string whose
        // deep_link parameter holds the encoded URL; each form must open the welcome link.
        String[] referrers = {WELCOME, "https%3A%2F%2Flocalhost%2Fdl%2Fwelcome",
                "utm_source=mail&deep_link=https%3A%2F%2Flocalhost%2Fdl%2Fwelcome"};
        for (int i = 0; i < referrers.length; i++) {
            playStoreReferrer(referrers[i]);
            // Clearing the module's preferences resets the record that the referrer was already
            // used, so each form is read afresh.
            app.getSharedPreferences("DeepLinkReactNativeModule", 0).edit().clear().commit();
            startHost(launch(new Intent(Intent.ACTION_MAIN)), true);
            awaitEvents(i + 1);
            assertSuccess(i, WELCOME, Map.of("screen", "onboarding", "source", "referral"));
        }

        // As MainActivity starts the host: the module exists before the activity is current, and
        // the referrer answers before, then after, the activity resumes.
        for (boolean answersFirst : new boolean[] {true, false}) {
            // One more event is expected than are already recorded.
            int count = events.size() + 1;
            app.getSharedPreferences("DeepLinkReactNativeModule", 0).edit().clear().commit();
            Activity activity = launch(new Intent(Intent.ACTION_MAIN));
            startHost(null, true);
            // With answersFirst the looper is idled before the resume, so the referrer reply is
            // handled while no activity is current; otherwise it is handled after the resume.
            if (answersFirst) shadowOf(Looper.getMainLooper()).idle();
            host.onHostResume(activity);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            awaitEvents(count);
            settle();
            // Either order must give exactly one event.
            assertEquals("referrer answers first: " + answersFirst, count, events.size());
            assertSuccess(count - 1, WELCOME, Map.of("screen", "onboarding", "source", "referral"));
        }
    }

    @Test
    public void aLaunchLinkWinsOverTheReferrerWhichIsReadOncePerInstall() throws Exception {
        playStoreReferrer(WELCOME);
        // The launch link is opened, and the referrer's welcome link is not.
        startHost(launch(view(SPRING)), true);
        awaitEvents(1);
        // The preferences are not cleared, so this second start with no link finds the referrer
        // already used and emits nothing.
        startHost(launch(new Intent(Intent.ACTION_MAIN)), true);
        settle();
        assertEquals(1, events.size());
        assertSuccess(0, SPRING, Map.of("screen", "offers", "campaign", "spring"));
    }

    /** Google Play's install referrer service, bound by the served client as on a device. */
    private void playStoreReferrer(String referrer) {
        // Google Play's package is installed with an intent filter for the referrer bind action,
        // and any bind to that component receives the stub below.
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo store = new PackageInfo();
        store.packageName = service.getPackageName();
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                // Every request gets the same bundle, holding only the given referrer string.
                Bundle details = new Bundle();
                details.putString("install_referrer", referrer);
                return details;
            }
        });
    }
}
