// Stand-in for React Native's WritableNativeMap: a map that really holds its values, as JavaScript
// would: every number is kept as a double.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
  private final Map<String, Object> values = new LinkedHashMap<>();

  private Object value(String name) {
    if (!values.containsKey(name)) throw new IllegalArgumentException("No such key: " + name);
    return values.get(name);
  }

  @Override public boolean hasKey(String name) { return values.containsKey(name); }
  @Override public boolean isNull(String name) { return values.get(name) == null; }
  @Override public boolean getBoolean(String name) { return (Boolean) value(name); }
  @Override public double getDouble(String name) { return ((Number) value(name)).doubleValue(); }
  @Override public int getInt(String name) { return ((Number) value(name)).intValue(); }
  @Override public long getLong(String name) { return ((Number) value(name)).longValue(); }
  /**
   * A missing key gives null here for getString, getArray and getMap, and Null from getType, where
   * React Native throws NoSuchKeyException.
   */
  @Override public String getString(String name) { return (String) values.get(name); }
  @Override public ReadableArray getArray(String name) { return (ReadableArray) values.get(name); }
  @Override public ReadableMap getMap(String name) { return (ReadableMap) values.get(name); }
  @Override public ReadableType getType(String name) { return ReadableType.of(values.get(name)); }

  @Override
  public ReadableMapKeySetIterator keySetIterator() {
    final Iterator<String> keys = values.keySet().iterator();
    return new ReadableMapKeySetIterator() {
      @Override public boolean hasNextKey() { return keys.hasNext(); }
      @Override public String nextKey() { return keys.next(); }
    };
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> map = new HashMap<>();
    for (Map.Entry<String, Object> entry : values.entrySet()) {
      map.put(entry.getKey(), Arguments.toJava(entry.getValue()));
    }
    return map;
  }

  @Override public void putNull(String key) { values.put(key, null); }
  @Override public void putBoolean(String key, boolean value) { values.put(key, value); }
  @Override public void putDouble(String key, double value) { values.put(key, value); }
  @Override public void putInt(String key, int value) { values.put(key, (double) value); }
  @Override public void putLong(String key, long value) { values.put(key, (double) value); }
  @Override public void putString(String key, String value) { values.put(key, value); }
  /**
   * Any ReadableArray or ReadableMap is stored; React Native's native map accepts only its own
   * native types here and in merge.
   */
  @Override public void putArray(String key, ReadableArray value) { values.put(key, value); }
  @Override public void putMap(String key, ReadableMap value) { values.put(key, value); }

  @Override
  public void merge(ReadableMap source) {
    ReadableMapKeySetIterator keys = source.keySetIterator();
    while (keys.hasNextKey()) {
      String key = keys.nextKey();
      values.put(key, Arguments.fromJava(source.toHashMap().get(key)));
    }
  }

  @Override public boolean equals(Object other) {
    return other instanceof WritableNativeMap && ((WritableNativeMap) other).values.equals(values);
  }
  @Override public int hashCode() { return values.hashCode(); }
  @Override public String toString() { return values.toString(); }
}
