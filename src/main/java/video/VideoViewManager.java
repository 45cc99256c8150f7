/*
 * Translates prop updates and commands into typed calls on the wrapped manager, cast to the video
 * manager interface. Props go through setProperty, which unboxes each value to the setter's type
 * and substitutes a default when it is missing; names not handled here go to the base delegate.
 * Commands go through receiveCommand, which reads positional arguments from the array by index.
 */
package video;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

public class VideoViewManager extends BaseViewManagerDelegate {

  public VideoViewManager(BaseViewManager delegate) {
    super(delegate);
  }

  // Routes each prop to its setter; a missing value falls back to null, 0 or false.
  @Override
  public void setProperty(View view, String propName, Object value) {
    switch (propName) {
      case "resizeMode":
        ((VideoManagerInterface) mViewManager).setResizeMode(view, value != null ? (String) value : null);
        break;
      case "streamUrl":
        ((VideoManagerInterface) mViewManager).setStreamUrl(view, value != null ? (String) value : null);
        break;
      // Numbers arrive boxed as Object; the null check must come first, since casting null to
      // double would throw when it is unboxed.
      case "playbackRate":
        ((VideoManagerInterface) mViewManager).setPlaybackRate(view, value == null ? 0 : (double) value);
        break;
      case "volume":
        ((VideoManagerInterface) mViewManager).setVolume(view, value != null ? (double) value : 0);
        break;
      // The && short-circuits, so a null value yields false without being unboxed.
      case "muted":
        ((VideoManagerInterface) mViewManager).setMuted(view, value != null && (boolean) value);
        break;
      case "loop":
        ((VideoManagerInterface) mViewManager).setLoop(view, value != null && (boolean) value);
        break;
      case "progressInterval":
        ((VideoManagerInterface) mViewManager).setProgressInterval(view, value != null ? (double) value : 0);
        break;
      case "initialBufferDuration":
        ((VideoManagerInterface) mViewManager).setInitialBufferDuration(view, value != null ? (double) value : 0);
          break;
      case "pipEnabled":
        ((VideoManagerInterface) mViewManager).setPipEnabled(view, value != null && (boolean) value);
          break;
      // The value is cast to Double and truncated toward zero by intValue: 2.9 becomes 2, and -1.5
      // becomes -1.
      case "logLevel":
        ((VideoManagerInterface) mViewManager).setLogLevel(view, value != null ?  ((Double) value).intValue() : 0);
        break;
      // Same truncation as logLevel, so 2500000.7 gives 2500000; values beyond the int range clamp
      // to Integer.MAX_VALUE or MIN_VALUE.
      case "maxBitrate":
        ((VideoManagerInterface) mViewManager).setMaxBitrate(view, value != null ?  ((Double) value).intValue() : 0);
        break;
      case "notificationText":
        ((VideoManagerInterface) mViewManager).setNotificationText(view, value != null ? (String) value : null);
        break;
      case "notificationTitle":
        ((VideoManagerInterface) mViewManager).setNotificationTitle(view, value != null ? (String) value : null);
        break;
      case "playInBackground":
        ((VideoManagerInterface) mViewManager).setPlayInBackground(view, value != null && (boolean) value);
        break;
      case "rebufferToLive":
        ((VideoManagerInterface) mViewManager).setRebufferToLive(view, value != null && (boolean) value);
        break;
      case "liveLowLatency":
        ((VideoManagerInterface) mViewManager).setLiveLowLatency(view, value != null && (boolean) value);
        break;
      // Map and array props are cast without a default, so an unset prop reaches the setter as
      // null.
      case "maxVideoSize":
        ((VideoManagerInterface) mViewManager).setMaxVideoSize(view, (ReadableMap) value);
        break;
      case "quality":
        ((VideoManagerInterface) mViewManager).setQuality(view, (ReadableMap) value);
        break;
      case "autoMaxQuality":
        ((VideoManagerInterface) mViewManager).setAutoMaxQuality(view, (ReadableMap) value);
        break;
      case "networkRecoveryMode":
        ((VideoManagerInterface) mViewManager).setNetworkRecoveryMode(view, value != null ? (String) value : null);
        break;
      case "autoQualityMode":
        ((VideoManagerInterface) mViewManager).setAutoQualityMode(view, value != null && (boolean) value);
        break;
      case "breakpoints":
        ((VideoManagerInterface) mViewManager).setBreakpoints(view, (ReadableArray) value);
        break;
      // Any other prop name goes to the base delegate's standard handling.
      default: super.setProperty(view, propName, value);
    }
  }

  /**
   * Commands are matched by string id; an id not listed here matches no case and is ignored
   * without error. Arguments are read by position, so each command expects its values in a fixed
   * order.
   */
  @Override
  public void receiveCommand(View view, String commandId, ReadableArray args) {
    switch (commandId) {
      // The first argument is the target position, read as a double in seconds.
      case "seekTo":
        ((VideoManagerInterface) mViewManager).seekTo(view, args.getDouble(0));
        break;
      // Origin is set by command rather than prop, taking the first argument as a string.
      case "setOrigin":
        ((VideoManagerInterface) mViewManager).setOrigin(view, args.getString(0));
        break;
      case "play":
        ((VideoManagerInterface) mViewManager).play(view);
        break;
      case "pause":
        ((VideoManagerInterface) mViewManager).pause(view);
        break;
      // Index 0 holds the sources string and index 1 the preload index, so both must be present.
      case "preload":
        ((VideoManagerInterface) mViewManager).preload(view, args.getString(0), args.getInt(1));
        break;
      case "loadSource":
        ((VideoManagerInterface) mViewManager).loadSource(view, args.getInt(0));
        break;
      case "releaseSource":
        ((VideoManagerInterface) mViewManager).releaseSource(view, args.getInt(0));
        break;
      case "togglePip":
        ((VideoManagerInterface) mViewManager).togglePip(view);
        break;
    }
  }
}
