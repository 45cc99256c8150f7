/*
 * The intent is resolved the way the package manager does it, and MainActivity is then built
 * through full setup. A no-op listener is added for each app event, and every native module that
 * JS can reach is printed. The main looper then runs in 100 ms steps for the seconds asked for,
 * and the activity is torn down.
 */
package com.taldavel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import devicekeystore.AndroidKeyStoreProvider;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start on Robolectric, the Android host: opens MainActivity as the launcher does (or
 * with the link given as -Dlink=...), lets the app run for -Dseconds=... and prints each event it
 * emits to the stand-in JS side. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * A listener is added for each of these names before the run, so the events that the app emits
     * have a receiver.
     */
    private static final String[] APP_EVENTS = {
        "onDeepLinkSuccess", "onDeepLinkError", "RootedDeviceDetected", "AndroidPrivateDataAccessedEvent"
    };

    @Test
    public void start() {
        // Installed first, so that the keystore provider is in place before MainApplication and
        // MainActivity start.
        AndroidKeyStoreProvider.install();
        String link = System.getProperty("link");
        // Without -Dlink this is a launcher intent. With a link, it is a VIEW intent for that URI
        // in the BROWSABLE category.
        Intent intent = link == null
            ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // As Android does: the activity whose manifest filter takes the launcher's or the link's intent.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // When no filter matches, the run stops before any activity is built.
        if (target == null) throw new IllegalStateException("No activity of the app opens " + intent);
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, intent).setup();

        // The React context is taken only after setup has brought the activity to its resumed
        // state.
        ReactContext react = MainApplication.Companion.getInstance().getReactHost().getCurrentReactContext();
        for (String event : APP_EVENTS) {
            react.getJavaScriptSide().addListener(event, (name, data) -> { });
        }
        for (NativeModule module : react.getNativeModules()) {
            System.out.println("JS can reach native module " + module.getName());
        }
        // Each step advances the looper clock by 100 ms and also sleeps 100 ms, so background
        // threads move on too. For example, -Dseconds=3 gives 30 steps, about three seconds of
        // each kind of time.
        long seconds = Long.getLong("seconds", 10);
        for (long s = 0; s < seconds * 10; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        // The activity is paused, stopped and destroyed so that its cleanup runs before the test
        // ends.
        activity.pause().stop().destroy();
    }
}
