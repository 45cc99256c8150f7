// Stand-in for React Native's WritableMap: only the members this app calls.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface WritableMap extends ReadableMap {
  void putNull(String key);
  void putBoolean(String key, boolean value);
  void putDouble(String key, double value);
  void putInt(String key, int value);
  void putLong(String key, long value);
  void putString(String key, @Nullable String value);
  void putArray(String key, @Nullable ReadableArray value);
  void putMap(String key, @Nullable ReadableMap value);
  void merge(ReadableMap source);
}
