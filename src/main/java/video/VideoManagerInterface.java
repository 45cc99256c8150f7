/*
 * Declares the operations a video view manager must implement, each taking the target view: prop
 * setters, which receive a value, and actions such as seeking, play, pause and source loading,
 * which carry only their own arguments.
 */
package video;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

/**
 * Each setter receives the target view as its first parameter.
 * Setters taking String, ReadableMap or ReadableArray may receive null when the prop is unset.
 */
public interface VideoManagerInterface extends ViewManagerWithGeneratedInterface {
  void setResizeMode(View view, String resizeMode);
  void setStreamUrl(View view, String streamUrl);
  void setVolume(View view, double volume);
  void setMuted(View view, boolean muted);
  void setLoop(View view, boolean loop);
  void setPlaybackRate(View view, double playbackRate);
  void setProgressInterval(View view, double progressInterval);
  void setInitialBufferDuration(View view, double initialBufferDuration);
  /**
   * Invoked from the seekTo command with the first command argument as a position in seconds.
   */
  void seekTo(View view, double seconds);
  void play(View view);
  void pause(View view);
  void setPipEnabled(View view, boolean pipEnabled);
  void setLogLevel(View view, int logLevel);
  void setMaxBitrate(View view, int maxBitrate);
  void setNotificationText(View view, String notificationText);
  void setNotificationTitle(View view, String notificationTitle);
  /**
   * Reached through a command, not a prop, despite its setter name.
   */
  void setOrigin(View view, String origin);
  void setPlayInBackground(View view, boolean playInBackground);
  void setRebufferToLive(View view, boolean rebufferToLive);
  void setLiveLowLatency(View view, boolean liveLowLatency);
  void setMaxVideoSize(View view, ReadableMap maxVideoSize);
  void setQuality(View view, ReadableMap quality);
  void setAutoMaxQuality(View view, ReadableMap autoMaxQuality);
  void setNetworkRecoveryMode(View view, String networkRecoveryMode);
  void setAutoQualityMode(View view, boolean autoQualityMode);
  void setBreakpoints(View view, ReadableArray breakpoints);
  /**
   * Invoked from the preload command with a sources string and an index, taken from the first and
   * second command arguments.
   */
  void preload(View view, String sources, int preloadIndex);
  void loadSource(View view, int index);
  void releaseSource(View view, int index);
  void togglePip(View view);
}
