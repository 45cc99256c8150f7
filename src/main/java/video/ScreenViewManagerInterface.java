/*
 * The prop setters that a screen view manager implements: a string key, whether native dismissal
 * is prevented, and an activity mode string, each applied to the given view.
 */
package video;

import android.view.View;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface ScreenViewManagerInterface extends ViewManagerWithGeneratedInterface {
  void setScreenKey(View view, String screenKey);
  void setPreventNativeDismiss(View view, boolean preventNativeDismiss);
  void setActivityMode(View view, String activityMode);
}
