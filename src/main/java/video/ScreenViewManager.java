/*
 * Routes three screen props to setters on the wrapped manager, cast to the screen manager
 * interface, and hands every other prop to the base delegate's standard handling.
 */
package video;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

public class ScreenViewManager extends BaseViewManagerDelegate {
  public ScreenViewManager(BaseViewManager delegate) {
    super(delegate);
  }

  @Override
  public void setProperty(View view, String propName, Object value) {
    switch (propName) {
      case "screenKey":
        ((ScreenViewManagerInterface) mViewManager).setScreenKey(view, value == null ? null : (String) value);
        break;
      // A null value becomes false, and the short-circuit keeps null from being unboxed.
      case "preventNativeDismiss":
        ((ScreenViewManagerInterface) mViewManager).setPreventNativeDismiss(view, value != null && (boolean) value);
        break;
      case "activityMode":
        ((ScreenViewManagerInterface) mViewManager).setActivityMode(view, (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
