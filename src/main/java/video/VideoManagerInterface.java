package video;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Each setter receives the target view as its first parameter, whatever that parameter is named.
 * Setters taking String, ReadableMap or ReadableArray may receive null when the prop is unset.
 */
public interface VideoManagerInterface extends ViewManagerWithGeneratedInterface {
  void setResizeMode(View resizeModeProp, String resizeMode);
  void setStreamUrl(View streamUrlProp, String streamUrl);
  void setVolume(View volumeProp, double volume);
  void setMuted(View mutedProp, boolean muted);
  void setLoop(View loopProp, boolean loop);
  void setPlaybackRate(View playbackRateProp, double playbackRate);
  void setProgressInterval(View progressIntervalProp, double progressInterval);
  void setInitialBufferDuration(View initialBufferDurationProp, double initialBufferDuration);
  /**
   * The position comes from the first command argument as a double, so fractional seconds survive.
   */
  void seekTo(View seekToProp, double seconds);
  void play(View playProp);
  void pause(View pauseProp);
  void setPipEnabled(View pipEnabledProp, boolean pipEnabled);
  void setLogLevel(View logLevelProp, int logLevel);
  void setMaxBitrate(View maxBitrateProp, int maxBitrate);
  void setNotificationText(View notificationTextProp, String notificationText);
  void setNotificationTitle(View notificationTitleProp, String notificationTitle);
  void setOrigin(View originProp, String origin);
  void setPlayInBackground(View playInBackgroundProp, boolean playInBackground);
  void setRebufferToLive(View rebufferToLiveProp, boolean rebufferToLive);
  void setLiveLowLatency(View liveLowLatencyProp, boolean liveLowLatency);
  void setMaxVideoSize(View maxVideoSizeProp, ReadableMap maxVideoSize);
  void setQuality(View qualityProp, ReadableMap quality);
  void setAutoMaxQuality(View autoMaxQualityProp, ReadableMap autoMaxQuality);
  void setNetworkRecoveryMode(View networkRecoveryModeProp, String networkRecoveryMode);
  void setAutoQualityMode(View autoQualityModeProp, boolean autoQualityMode);
  void setBreakpoints(View breakpointsProp, ReadableArray breakpoints);
  /**
   * The int arrives already truncated by ReadableArray.getInt from the command arguments.
   */
  void preload(View preloadProp, String sources, int preloadIndex);
  void loadSource(View loadSourceProp, int index);
  void releaseSource(View releaseSourceProp, int index);
  void togglePip(View togglePipProp);
}
