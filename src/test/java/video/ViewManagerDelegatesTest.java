/*
 * Checks that VideoViewManager and ScreenViewManager route React props and commands by name to the
 * manager they wrap, and that props they do not own, such as opacity, go to the base view handling
 * instead. RecordingManager implements both manager interfaces and logs each call as name=value,
 * so a test compares the log with the list it expects. Props are sent once with values and once
 * with null to check the default each type gets; commands are sent with bridge arrays built by
 * args.
 */
package video;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.BaseViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewManagerDelegatesTest {
  /** The manager a caller hands in: records each setter and command it receives. */
  static class RecordingManager extends BaseViewManager implements VideoManagerInterface, ScreenViewManagerInterface {
    /**
     * Kept in call order; tests clear it between phases.
     */
    final List<String> calls = new ArrayList<>();
    /**
     * Joins name and value with =, so a null value shows as the text null and a no-argument call
     * as name=.
     */
    private void rec(String name, Object value) { calls.add(name + "=" + value); }
    @Override public String getName() { return "Recording"; }
    public void setResizeMode(View v, String x) { rec("resizeMode", x); }
    public void setStreamUrl(View v, String x) { rec("streamUrl", x); }
    public void setVolume(View v, double x) { rec("volume", x); }
    public void setMuted(View v, boolean x) { rec("muted", x); }
    public void setLoop(View v, boolean x) { rec("loop", x); }
    public void setPlaybackRate(View v, double x) { rec("playbackRate", x); }
    public void setProgressInterval(View v, double x) { rec("progressInterval", x); }
    public void setInitialBufferDuration(View v, double x) { rec("initialBufferDuration", x); }
    public void seekTo(View v, double x) { rec("seekTo", x); }
    public void play(View v) { rec("play", ""); }
    public void pause(View v) { rec("pause", ""); }
    public void setPipEnabled(View v, boolean x) { rec("pipEnabled", x); }
    public void setLogLevel(View v, int x) { rec("logLevel", x); }
    public void setMaxBitrate(View v, int x) { rec("maxBitrate", x); }
    public void setNotificationText(View v, String x) { rec("notificationText", x); }
    public void setNotificationTitle(View v, String x) { rec("notificationTitle", x); }
    /**
     * Logged under setOrigin, the command's name, whereas the setters log the prop name without
     * the set prefix.
     */
    public void setOrigin(View v, String x) { rec("setOrigin", x); }
    public void setPlayInBackground(View v, boolean x) { rec("playInBackground", x); }
    public void setRebufferToLive(View v, boolean x) { rec("rebufferToLive", x); }
    public void setLiveLowLatency(View v, boolean x) { rec("liveLowLatency", x); }
    public void setMaxVideoSize(View v, ReadableMap x) { rec("maxVideoSize", x); }
    public void setQuality(View v, ReadableMap x) { rec("quality", x); }
    public void setAutoMaxQuality(View v, ReadableMap x) { rec("autoMaxQuality", x); }
    public void setNetworkRecoveryMode(View v, String x) { rec("networkRecoveryMode", x); }
    public void setAutoQualityMode(View v, boolean x) { rec("autoQualityMode", x); }
    public void setBreakpoints(View v, ReadableArray x) { rec("breakpoints", x); }
    /**
     * The two preload arguments are joined with a comma.
     */
    public void preload(View v, String s, int i) { rec("preload", s + "," + i); }
    public void loadSource(View v, int x) { rec("loadSource", x); }
    public void releaseSource(View v, int x) { rec("releaseSource", x); }
    public void togglePip(View v) { rec("togglePip", ""); }
    public void setScreenKey(View v, String x) { rec("screenKey", x); }
    public void setPreventNativeDismiss(View v, boolean x) { rec("preventNativeDismiss", x); }
    public void setActivityMode(View v, String x) { rec("activityMode", x); }
  }

  private final View view = new View(RuntimeEnvironment.getApplication());
  private final RecordingManager manager = new RecordingManager();

  private static ReadableArray args(Object... values) {
    // Wraps the values in a bridge array, the form receiveCommand takes its arguments in.
    return Arguments.makeNativeArray(Arrays.asList(values));
  }

  @Test
  public void videoPropsReachTheManagerWithTheirValueOrDefault() {
    VideoViewManager delegate = new VideoViewManager(manager);
    WritableMap size = Arguments.createMap();
    size.putInt("width", 1280);
    WritableArray breakpoints = Arguments.createArray();
    breakpoints.pushDouble(2.5);
    // Each row is a prop name and the value sent; numbers are given as doubles, the form they have
    // on the bridge.
    Object[][] props = {
        {"resizeMode", "cover"}, {"streamUrl", "https://v/1.m3u8"}, {"playbackRate", 1.5},
        {"volume", 0.25}, {"muted", true}, {"loop", true}, {"progressInterval", 250.0},
        {"initialBufferDuration", 2.0}, {"pipEnabled", true}, {"logLevel", 3.0}, {"maxBitrate", 800000.0},
        {"notificationText", "text"}, {"notificationTitle", "title"}, {"playInBackground", true},
        {"rebufferToLive", true}, {"liveLowLatency", true}, {"maxVideoSize", size}, {"quality", size},
        {"autoMaxQuality", size}, {"networkRecoveryMode", "auto"}, {"autoQualityMode", true},
        {"breakpoints", breakpoints}};
    List<String> expected = new ArrayList<>();
    List<String> defaults = new ArrayList<>();
    for (Object[] prop : props) {
      delegate.setProperty(view, (String) prop[0], prop[1]);
      // logLevel and maxBitrate reach int setters, so 3.0 is expected as 3 and 800000.0 as 800000;
      // every other value is expected unchanged.
      Object value = prop[0].equals("logLevel") || prop[0].equals("maxBitrate") ? ((Double) prop[1]).intValue() : prop[1];
      expected.add(prop[0] + "=" + value);
    }
    assertEquals(expected, manager.calls);

    manager.calls.clear();
    for (Object[] prop : props) {
      // Null must reset each prop to its type's default: false for booleans, 0 for the two int
      // props, 0.0 for doubles and null for strings, maps and arrays.
      delegate.setProperty(view, (String) prop[0], null);
      Object value = null;
      if (prop[1] instanceof Boolean) value = false;
      else if (prop[0].equals("logLevel") || prop[0].equals("maxBitrate")) value = 0;
      else if (prop[1] instanceof Double) value = 0.0;
      defaults.add(prop[0] + "=" + value);
    }
    assertEquals(defaults, manager.calls);
  }

  @Test
  public void videoCommandsReachTheManagerAndUnknownOnesAreIgnored() {
    VideoViewManager delegate = new VideoViewManager(manager);
    delegate.receiveCommand(view, "seekTo", args(12.75));
    delegate.receiveCommand(view, "setOrigin", args("home"));
    delegate.receiveCommand(view, "play", args());
    delegate.receiveCommand(view, "pause", args());
    // preload gets a string and 1.0; the logged 1 shows the number reaches the manager as an int,
    // just as loadSource 2.0 and releaseSource 3.0 become 2 and 3.
    delegate.receiveCommand(view, "preload", args("[\"a\",\"b\"]", 1.0));
    delegate.receiveCommand(view, "loadSource", args(2.0));
    delegate.receiveCommand(view, "releaseSource", args(3.0));
    delegate.receiveCommand(view, "togglePip", args());
    // rewind has no handler: it adds nothing to the log and throws nothing.
    delegate.receiveCommand(view, "rewind", args(5.0));
    // seekTo keeps its fraction because it takes a double.
    assertEquals(Arrays.asList("seekTo=12.75", "setOrigin=home", "play=", "pause=",
        "preload=[\"a\",\"b\"],1", "loadSource=2", "releaseSource=3", "togglePip="), manager.calls);
  }

  @Test
  public void screenPropsReachTheManagerAndOtherPropsTheBaseDelegate() {
    ScreenViewManager screen = new ScreenViewManager(manager);
    screen.setProperty(view, "screenKey", "home-1");
    screen.setProperty(view, "preventNativeDismiss", true);
    screen.setProperty(view, "activityMode", "resumed");
    // Null resets screenKey and activityMode to null and preventNativeDismiss to false.
    screen.setProperty(view, "screenKey", null);
    screen.setProperty(view, "preventNativeDismiss", null);
    screen.setProperty(view, "activityMode", null);
    // opacity is logged by no delegate; each delegate's base handling sets the view alpha, which
    // is checked after the video and passthrough delegates set it.
    screen.setProperty(view, "opacity", 0.5);
    new VideoViewManager(manager).setProperty(view, "opacity", 0.25);
    assertEquals(0.25f, view.getAlpha(), 0f);
    new PassthroughViewManager(manager).setProperty(view, "opacity", 0.75);
    assertEquals(0.75f, view.getAlpha(), 0f);
    assertEquals(Arrays.asList("screenKey=home-1", "preventNativeDismiss=true", "activityMode=resumed",
        "screenKey=null", "preventNativeDismiss=false", "activityMode=null"), manager.calls);
  }
}
