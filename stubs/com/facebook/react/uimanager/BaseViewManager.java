// Stand-in for React Native's BaseViewManager: a view manager with the common view props (only the
// ones BaseViewManagerDelegate routes here).
package com.facebook.react.uimanager;

import android.view.View;

public abstract class BaseViewManager extends ViewManager {
  public void setOpacity(View view, float opacity) {
    view.setAlpha(opacity);
  }

  public void setBackgroundColor(View view, int backgroundColor) {
    view.setBackgroundColor(backgroundColor);
  }
}
