/*
 * Wraps a view manager and forwards every prop unchanged to the base delegate's standard handling,
 * adding no props of its own.
 */
package video;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

public class PassthroughViewManager extends BaseViewManagerDelegate {
  public PassthroughViewManager(BaseViewManager delegate) {
    super(delegate);
  }
  @Override
  public void setProperty(View view, String propName, Object value) {
    super.setProperty(view, propName, value);
  }
}
