// Stand-in for React Native's ReactHostImpl: the React host of this app. start() creates the
// React context and fills it with the native modules of every package; activity events are passed
// to the context.
package com.facebook.react.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.Nullable;

import com.facebook.react.ReactHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

public class ReactHostImpl implements ReactHost {
  private final Context context;
  private final List<ReactPackage> packages;
  @Nullable private ReactApplicationContext reactContext;

  public ReactHostImpl(Context context, List<? extends ReactPackage> packages) {
    this.context = context;
    this.packages = new ArrayList<>(packages);
  }

  public List<ReactPackage> getPackages() {
    return new ArrayList<>(packages);
  }

  @Nullable
  @Override
  public ReactContext getCurrentReactContext() {
    return reactContext;
  }

  /**
   * Unlike React Native, whose start() loads the JavaScript bundle asynchronously and returns a
   * task, this builds the context at once and loads no JavaScript.
   */
  @Override
  public synchronized void start() {
    if (reactContext != null) return;
    ReactApplicationContext created = new ReactApplicationContext(context);
    reactContext = created;
    for (ReactPackage reactPackage : packages) {
      created.addNativeModules(reactPackage.createNativeModules(created));
    }
  }

  @Override
  public void onHostResume(@Nullable Activity activity) {
    start();
    reactContext.onHostResume(activity);
  }

  @Override
  public void onHostPause(@Nullable Activity activity) {
    if (reactContext != null) reactContext.onHostPause();
  }

  @Override
  public void onHostDestroy(@Nullable Activity activity) {
    if (reactContext != null) reactContext.onHostDestroy();
  }

  @Override
  public void onNewIntent(Intent intent) {
    if (reactContext != null) reactContext.onNewIntent(reactContext.getCurrentActivity(), intent);
  }

  @Override
  public synchronized void destroy() {
    if (reactContext == null) return;
    reactContext.destroy();
    reactContext = null;
  }
}
