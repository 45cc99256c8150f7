// Stand-in for React Native's BaseViewManagerDelegate: routes the common view props to the base
// view manager; other props and every command are left alone.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;

public class BaseViewManagerDelegate implements ViewManagerDelegate {
  protected final BaseViewManager mViewManager;

  public BaseViewManagerDelegate(BaseViewManager viewManager) {
    this.mViewManager = viewManager;
  }

  @Override
  public void setProperty(View view, String propName, Object value) {
    switch (propName) {
      case "opacity":
        mViewManager.setOpacity(view, value == null ? 1.0f : ((Double) value).floatValue());
        break;
      case "backgroundColor":
        // React Native converts this with ColorPropConverter, also taking platform color objects;
        // here a non-Double value throws.
        mViewManager.setBackgroundColor(view, value == null ? 0 : ((Double) value).intValue());
        break;
      default:
        break;
    }
  }

  @Override
  public void receiveCommand(View view, String commandName, ReadableArray args) {}
}
