// Stand-in for React Native's ReactContext: holds the native modules that the React host built
// from the app's packages, the current activity, and the JavaScript side (see JavaScriptSide),
// which getJSModule(RCTDeviceEventEmitter.class) returns.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import androidx.annotation.Nullable;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  private final JavaScriptSide javaScriptSide = new JavaScriptSide(this);
  private final List<NativeModule> nativeModules = new CopyOnWriteArrayList<>();
  private final List<LifecycleEventListener> lifecycleListeners = new CopyOnWriteArrayList<>();
  private final List<ActivityEventListener> activityListeners = new CopyOnWriteArrayList<>();
  private Activity currentActivity;
  private boolean destroyed;

  public ReactContext(Context base) {
    super(base);
  }

  /** The JavaScript side of this context: it calls modules and receives their events. */
  public JavaScriptSide getJavaScriptSide() {
    return javaScriptSide;
  }

  @SuppressWarnings("unchecked")
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
      return (T) javaScriptSide;
    }
    // Throws for any other interface, while React Native returns a proxy for other JavaScript
    // module interfaces.
    throw new IllegalArgumentException("No JavaScript module " + jsInterface.getName());
  }

  public void addNativeModules(List<? extends NativeModule> modules) {
    nativeModules.addAll(modules);
  }

  public List<NativeModule> getNativeModules() {
    return new ArrayList<>(nativeModules);
  }

  @Nullable
  public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
    for (NativeModule module : nativeModules) {
      if (moduleInterface.isInstance(module)) return moduleInterface.cast(module);
    }
    return null;
  }

  @Nullable
  public NativeModule getNativeModule(String moduleName) {
    for (NativeModule module : nativeModules) {
      if (module.getName().equals(moduleName)) return module;
    }
    return null;
  }

  public boolean hasActiveReactInstance() {
    return !destroyed;
  }

  @Nullable
  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public boolean hasCurrentActivity() {
    return currentActivity != null;
  }

  public void addLifecycleEventListener(LifecycleEventListener listener) {
    // A listener added after the host resumed is not told so here; React Native soon calls its
    // onHostResume on the UI thread.
    lifecycleListeners.add(listener);
  }

  public void removeLifecycleEventListener(LifecycleEventListener listener) {
    lifecycleListeners.remove(listener);
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityListeners.add(listener);
  }

  public void removeActivityEventListener(ActivityEventListener listener) {
    activityListeners.remove(listener);
  }

  /**
   * No UI-thread check here, unlike React Native, which asserts that this runs on the UI thread.
   */
  public void onHostResume(@Nullable Activity activity) {
    currentActivity = activity;
    for (LifecycleEventListener listener : lifecycleListeners) listener.onHostResume();
  }

  public void onHostPause() {
    for (LifecycleEventListener listener : lifecycleListeners) listener.onHostPause();
  }

  public void onHostDestroy() {
    currentActivity = null;
    for (LifecycleEventListener listener : lifecycleListeners) listener.onHostDestroy();
  }

  public void onNewIntent(@Nullable Activity activity, Intent intent) {
    if (activity != null) currentActivity = activity;
    for (ActivityEventListener listener : activityListeners) listener.onNewIntent(intent);
  }

  /** Ends the React instance: every native module is invalidated. */
  public void destroy() {
    if (destroyed) return;
    destroyed = true;
    for (NativeModule module : nativeModules) module.invalidate();
  }
}
