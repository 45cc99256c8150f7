// Stand-in for React Native's DeviceEventManagerModule: only the RCTDeviceEventEmitter that this
// app emits through; the JavaScript side (JavaScriptSide) implements it.
package com.facebook.react.modules.core;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
  public interface RCTDeviceEventEmitter extends JavaScriptModule {
    void emit(String eventName, @Nullable Object data);
  }
}
